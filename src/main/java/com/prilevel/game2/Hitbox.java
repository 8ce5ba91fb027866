/*
 * Axis-aligned rectangle tagged with an int type. scale multiplies position by the same factors as
 * size, so the box scales about (0, 0).
 */
package com.prilevel.game2;

public class Hitbox {
	public Hitbox(int type, float x, float y, float w, float h) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}

	public void scale(float scaleX, float scaleY) {
		this.x *= scaleX;
		this.y *= scaleY;
		this.width *= scaleX;
		this.height *= scaleY;
	}

	public float x;
	public float y;
	public float width;
	public float height;
	public int type;
}
