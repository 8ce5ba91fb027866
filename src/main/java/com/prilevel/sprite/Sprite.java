/*
 * Base class for touchable game sprites: holds the screen rectangle, the bitmap being shown,
 * animation counters and the state and motion codes that subclasses drive through changeStatus and
 * hitTest. The base hitTest always misses and draw stretches currentBitmap over bounds, so a
 * subclass must set currentBitmap before the first draw. The construction arguments are also
 * copied into params.
 */
package com.prilevel.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.prilevel.debug.Logger;
import com.prilevel.debug.ResourceUtil;

import java.io.Serializable;
import java.util.Random;

public class Sprite implements Serializable {
	  /** Hitbox types, as GameBoard.addPerson maps them to sprite classes. */
	  public static final int UPRIGHT = 0, UPRIGHT_ALT = 4, SMALL = 5, SQUARE = 6, SLIM = 7, SQUAT = 8, WIDE = 9;
	  /**
	   * One Random shared by every sprite instance.
	   */
	  protected static Random random = ResourceUtil.random;
	  protected Bitmap bitmap;
	  protected Bitmap currentBitmap;
	  protected RectF bounds;
	  protected RectF spareBounds;
	  protected int frameIndex;
	  protected int waitCounter;
	  protected int frameCounter;
	  protected int type;
	  protected int id;
	  /**
	   * Bitmap pixels per screen unit, set by computeScale; subclasses divide bitmap-pixel offsets
	   * by these factors to get screen units.
	   */
	  protected float scaleY;
	  protected com.prilevel.game.Sprite player;
	  protected int motion;
	  protected Bitmap hurtBitmap;
	  protected int state;
	  protected int activeFrames;
	  protected Bitmap alertBitmap;
	  protected RectF alertRect;
	  protected Bitmap[] idleFrames;
	  protected Bitmap[] stateFrames;
	  protected Bitmap[] altFrames;
	  protected float scaleX;
	  private float zoomX;
	  private float zoomY;
	  public SpriteParams params;
	  
	  public Sprite(int type, int id, float x, float y, float width, float height, com.prilevel.game.Sprite player)
	  {
	    this.frameIndex = 0;
	    this.waitCounter = 0;
	    this.frameCounter = 0;
	    this.activeFrames = 0;
	    this.idleFrames = new Bitmap[2];
	    this.altFrames = new Bitmap[2];
	    this.stateFrames = new Bitmap[2];
	    this.bounds = new RectF();
	    this.spareBounds = new RectF();
	    this.zoomX = 1.0F;
	    this.zoomY = 1.0F;
	    this.type = type;
	    this.id = id;
	    this.motion = 1;
	    this.bounds.set(x, y, x + width, y + height);
	    this.player = player;
	    
	    this.params = new SpriteParams();
	    this.params.type = type;
	    this.params.id = id;
	    this.params.x = x;
	    this.params.y = y;
	    this.params.width = width;
	    this.params.height = height;
	  }

	  public int hitTest(float x, float y)
	  {
		return -1;
	  }

	  public void changeStatus()
	  {
	    Logger.log("changeStatus --- person");
	  }

	  public void draw(Canvas canvas)
	  {
	    canvas.drawBitmap(this.currentBitmap, null, this.bounds, null);
	  }

	  public float getBottom()
	  {
	    return this.bounds.bottom;
	  }

	  public int getType()
	  {
	    return this.type;
	  }

	  public int getState()
	  {
	    return this.state;
	  }

	  public int getId()
	  {
	    return this.id;
	  }
	  
	  /**
	   * Needs currentBitmap set and bounds non-empty; a 200-pixel-high bitmap in bounds 100 units
	   * high gives scaleY 2.
	   */
	  protected void computeScale()
	  {
	    scaleX = (this.currentBitmap.getWidth() / (this.bounds.right - this.bounds.left));
	    scaleY = (this.currentBitmap.getHeight() / (this.bounds.bottom - this.bounds.top));
	  }
	  
	  /**
	   * Motion only carries meaning in state 3; every other state reports 0.
	   */
	  public int getMotion()
	  {
	    return (this.state == 3) ? this.motion : 0;
	  }
}
