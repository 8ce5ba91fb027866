/*
 * Animates a sprite that walks back and forth along x, pauses at random and reacts to touches.
 * changeStatus runs a state machine at most once per 120 ms: state 2 walks, state 1 pauses, state
 * 3 cycles motion through updateAlert, and state 4 plays a two-frame hit animation that ends in
 * state 5. hitTest moves the sprite into state 4, and draw mirrors the bitmap whenever movingLeft
 * is false.
 */
package com.prilevel.sprite;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;

import com.prilevel.activity.SoundManager;
import com.prilevel.game2.TextureLoader;

public class CloudSprite extends Sprite
{
  /**
   * Offsets down from bounds.top that end the two hit bands, given in bitmap pixels and divided by
   * scaleY in loadAssets; the A pair applies in state 1, the B pair in every other state.
   */
  private float lowerZoneOffsetA;
  private float upperZoneOffsetA;
  private float lowerZoneOffsetB;
  private float upperZoneOffsetB;
  private long now;
  private long lastAlertTime;
  private long lastUpdateTime;
  private float scale;
  /**
   * One horizontal step per walk frame, index-matched to walkFrames; loadAssets converts them from
   * bitmap pixels to screen units.
   */
  private float[] moveSteps;
  private float hitOffsetX;
  private float hitOffsetY;
  private float hitWidth;
  private float hitHeight;
  private float alertChance;
  private Bitmap[] walkFrames;
  private Bitmap[] walkFramesAlt;
  private int walkIndex;
  private float distanceMoved;
  private boolean movingLeft;
  private float maxDistance;
  Matrix flipMatrix;
  Camera camera;
  RectF flipRect;
  Matrix canvasMatrix;
  
  public CloudSprite(int type, int id, float x, float y, float width, float height, float distanceScale, com.prilevel.game.Sprite player)
  {
    super(type, id, x, y, width, height, player);
    this.lowerZoneOffsetA = 14.0F;
    this.upperZoneOffsetA = 31.0F;
    this.lowerZoneOffsetB = 26.0F;
    this.upperZoneOffsetB = 38.0F;
    this.moveSteps = new float[] { 8.0F, 15.0F, 27.0F, 4.0F, 13.0F, 25.0F };
    this.hitOffsetX = 16.0F;
    this.hitOffsetY = 23.0F;
    this.hitWidth = 6.0F;
    this.hitHeight = 6.0F;
    this.alertChance = 0.6F;
    this.walkFrames = new Bitmap[6];
    this.walkFramesAlt = new Bitmap[6];
    this.walkIndex = 0;
    this.distanceMoved = 0.0F;
    this.movingLeft = true;
    this.maxDistance = 100.0F;
    
    this.flipMatrix = new Matrix();
    this.camera = new Camera();
    // Rotating 180 degrees about the Y axis gives a matrix that maps x to -x; restore leaves the
    // camera unrotated once the matrix is captured.
    this.camera.save();
    this.camera.rotateY(180.0F);
    this.camera.getMatrix(this.flipMatrix);
    this.camera.restore();
    this.flipRect = new RectF();
    this.canvasMatrix = new Matrix();
    
    // Only the turning distance is scaled: a distanceScale of 1.5 makes the sprite turn after 150
    // units instead of 100.
    this.maxDistance *= distanceScale;
    
    loadAssets();
  }
  
  private boolean inUpperZone(float px, float py)
  {
    if (this.state == 1) {
      if (this.bounds.top + this.upperZoneOffsetA < py) {
        return false;
      }
      else if (!isPixelOpaque(px, py)) {
    	  return false;
      }
    }
    else if (this.bounds.top + this.upperZoneOffsetB < py) {
    	return false;
    }
    else if (!isPixelOpaque(px, py)) {
    	return false;
    }
    
    return true;
  }
  
  private boolean inBounds(float px, float py)
  {
    return this.bounds.contains(px, py);
  }
  
  private boolean inLowerZone(float px, float py)
  {
    if (this.state == 1) {
      if (this.bounds.top + this.lowerZoneOffsetA < py) {
    	  return false;
      }
      else if (!isPixelOpaque(px, py)) {
    	  return false;
      }
    }
    else if (this.bounds.top + this.lowerZoneOffsetB < py) {
    	return false;
    }
    else if (!isPixelOpaque(px, py)) {
    	return false;
    }
    
    return true;
  }
  
  /**
   * Maps a screen point to bitmap pixels; with bounds.left 100, scaleX 2 and px 110 it reads
   * column 20. Points that round outside the bitmap count as transparent.
   */
  private boolean isPixelOpaque(float px, float py)
  {
    int x = Math.round((px - this.bounds.left) * this.scaleX);
    int y = Math.round((py - this.bounds.top) * this.scaleY);
    if ((x >= 0) && (x < this.currentBitmap.getWidth()) && 
      (y >= 0) && (y < this.currentBitmap.getHeight())) {
      return this.currentBitmap.getPixel(x, y) != Color.TRANSPARENT;
    }
    
    return false;
  }
  
  /**
   * One call is one animation tick: show the next walk frame and shift bounds by its step. After
   * the sixth frame the index wraps and a 30% draw may pause the sprite in state 1. With scale 0.5
   * the steps total 46 per cycle, so with maxDistance 100 the fourteenth step reaches 103.5 and
   * the direction flips.
   */
  private void walk()
  {
    if (this.movingLeft) {
      this.currentBitmap = this.walkFrames[this.walkIndex];
      this.walkIndex += 1;
      // walkIndex is already incremented, so walkIndex - 1 is the frame just shown. In the
      // movingLeft branch bounds shifts by negative steps, and in the other branch by positive
      // steps.
      this.bounds.offset(-this.moveSteps[(this.walkIndex - 1)], 0.0F);
      this.distanceMoved += this.moveSteps[(this.walkIndex - 1)];
      if (this.walkIndex == 6) {
        this.walkIndex = 0;
        if (this.random.nextFloat() < 0.3D) {
          this.state = 1;
          this.currentBitmap = this.bitmap;
        }
      }
      if (this.distanceMoved > this.maxDistance) {
        this.distanceMoved = 0.0F;
        this.walkIndex = 0;
        this.movingLeft = (!this.movingLeft);
      }
    }
    else {
      this.currentBitmap = this.walkFrames[this.walkIndex];
      this.walkIndex += 1;
      this.bounds.offset(this.moveSteps[(this.walkIndex - 1)], 0.0F);
      this.distanceMoved += this.moveSteps[(this.walkIndex - 1)];
      if (this.walkIndex == 6) {
        this.walkIndex = 0;
        if (this.random.nextFloat() < 0.3D) {
          this.state = 1;
          this.currentBitmap = this.bitmap;
        }
      }
      if (this.distanceMoved > this.maxDistance) {
        this.distanceMoved = 0.0F;
        this.walkIndex = 0;
        this.movingLeft = (!this.movingLeft);
      }
    }
  }
  
  private void loadAssets()
  {
	  if (TextureLoader.instance != null)
	  {
		  this.bitmap = TextureLoader.sheetFiveTile0;
		  this.hurtBitmap = TextureLoader.sheetFiveTile1;
		  this.stateFrames = TextureLoader.sheetFiveC;
		  this.walkFrames = TextureLoader.sheetFiveA;
		  this.walkFramesAlt = TextureLoader.sheetFiveB;
		    
		  // currentBitmap must be set before computeScale, which reads its size.
		  this.state = 2;
		  this.currentBitmap = this.walkFrames[0];
		  computeScale();
		  this.lowerZoneOffsetA /= this.scaleY;
		  this.upperZoneOffsetA /= this.scaleY;
		  this.lowerZoneOffsetB /= this.scaleY;
		  this.upperZoneOffsetB /= this.scaleY;

		  // Screen units per bitmap pixel: bounds 50 units wide over a 100-pixel frame give 0.5,
		  // halving each step.
		  this.scale = ((this.bounds.right - this.bounds.left) / this.currentBitmap.getWidth());
		  Log.w("scaled_x", "" + this.scale);
		  for (int i = 0; i < 6; i++) {
			  this.moveSteps[i] *= this.scale;
		  }
	  }
  }
  
  /**
   * frameCounter also counts ticks in the paused state 1, so it is reset here before the hit
   * animation uses it.
   */
  private void startHitAnimation()
  {
    this.state = 4;
    this.frameIndex = 0;
    this.frameCounter = 0;
    SoundManager.playSound(25, 0.6F, 0.6F);
  }
  
  /**
   * A gap over 10 s only restarts the timer; otherwise, after more than 1.5 s, a 60% draw may set
   * motion 2, and the timer restarts either way.
   */
  private void updateAlert()
  {
    this.now = System.currentTimeMillis();
    if (this.now - this.lastAlertTime > 10000L) {
      this.lastAlertTime = System.currentTimeMillis();
    }
    else if (this.now - this.lastAlertTime > 1500L) {
      if (this.random.nextFloat() < this.alertChance) {
        this.motion = 2;
        this.waitCounter = 0;
        this.activeFrames = 0;
      }
      this.lastAlertTime = System.currentTimeMillis();
    }
  }
  
  /**
   * Returns -1 during states 4 and 5, outside bounds, or on a transparent pixel, which leaves
   * state alone. Otherwise it starts the hit animation and returns a band code: with top 100 and
   * the B offsets scaled to 13 and 19, an opaque point at py 110 gives 3, at 118 gives 2 and at
   * 130 gives 4.
   */
  @Override
  public int hitTest(float px, float py)
  {
    int hitType = 4;
    if ((this.state != 4) && (this.state != 5)) {
      if (inBounds(px, py)) {
        if (inLowerZone(px, py)) {
          startHitAnimation();
          hitType = 3;
        }
        else if (inUpperZone(px, py)) {
          startHitAnimation();
          hitType = 2;
        }
        else if (isPixelOpaque(px, py)) {
          startHitAnimation();
        }
        else {
          hitType = -1;
        }
      }
      else {
        hitType = -1;
      }
    }
    else {
      hitType = -1;
    }
    return hitType;
  }
  
  /**
   * A gap over 5 s, which includes the first call since lastUpdateTime starts at 0, only restarts
   * the clock; otherwise work runs only after more than 120 ms, so animation speed does not depend
   * on call rate.
   */
  @Override
  public void changeStatus()
  {
    this.now = System.currentTimeMillis();
    if (this.now - this.lastUpdateTime > 5000L) {
      this.lastUpdateTime = System.currentTimeMillis();
    }
    else if (this.now - this.lastUpdateTime > 120L) {
      if (this.state == 1) {
        this.frameCounter += 1;
        if (this.frameCounter >= 2) {
          this.currentBitmap = this.bitmap;
          if (this.random.nextFloat() < 0.3D) {
            this.state = 2;
          }
          this.frameCounter = 0;
        }
      }
      else if (this.state == 3) {
        this.currentBitmap = this.hurtBitmap;
        if (this.motion == 0) {
          this.lastAlertTime = System.currentTimeMillis();
          this.motion = 1;
        }
        else if (this.motion == 1) {
          updateAlert();
        }
        else {
          this.motion = 1;
          this.lastAlertTime = System.currentTimeMillis();
        }
      }
      else if (this.state == 4) {
        this.currentBitmap = this.stateFrames[this.frameIndex];
        this.frameCounter += 1;
        if (this.frameIndex == 0) {
          if (this.frameCounter == 3) {
            this.frameCounter = 0;
            this.frameIndex = 1;
          }
        }
        else if (this.frameCounter == 4) {
          this.frameCounter = 0;
          this.frameIndex = 0;
          this.state = 5;
        }
      }
      else if (this.state == 2) {
        walk();
      }
      this.lastUpdateTime = System.currentTimeMillis();
    }
  }
  
  /**
   * When facing right the mirror is applied before the canvas's own transform and the target is
   * negated in x, so bounds 100..150 becomes -150..-100 and the mirror lands it back on 100..150,
   * flipped. restore drops the mirror for later draws.
   */
  @Override
  public void draw(Canvas canvas)
  {
	  if (this.movingLeft) {
		  canvas.drawBitmap(this.currentBitmap, null, this.bounds, null);
	  }
	  else {
		  canvas.save();
		  this.canvasMatrix = canvas.getMatrix();
		  this.canvasMatrix.preConcat(this.flipMatrix);
		  canvas.setMatrix(this.canvasMatrix);
		  this.flipRect.left = (-this.bounds.right);
		  this.flipRect.right = (-this.bounds.left);
		  this.flipRect.top = this.bounds.top;
		  this.flipRect.bottom = this.bounds.bottom;
		  canvas.drawBitmap(this.currentBitmap, null, this.flipRect, null);
		  canvas.restore();	    
	  }
  }
}
