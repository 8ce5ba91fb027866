/*
 * Serializable holder for the arguments a Sprite was constructed with.
 */
package com.prilevel.sprite;

import java.io.Serializable;

public class SpriteParams implements Serializable
{
  public int type;
  public int id;
  public float x;
  public float y;
  public float width;
  public float height;
}
