/*
 * Drives a stationary sprite through idle, alert and hit states and answers touch tests.
 * Construction loads bitmaps, picks state 1 or 3 with equal odds, rescales the hit offsets and
 * alert rectangle to screen units, and primes the timers with one changeStatus call. Every later
 * changeStatus call is one tick; hitTest sends an opaque touch into the hit animation, and draw
 * overlays the alert bitmap while state is 3 and motion is 2.
 */
package com.prilevel.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.prilevel.activity.SoundManager;
import com.prilevel.game2.TextureLoader;

public class FoxSprite extends Sprite
{
  /**
   * Band limits below bounds.top in bitmap pixels; loadImages divides them by scaleY, and the A
   * pair is used in state 1, the B pair in other states.
   */
  private float lowerZoneOffsetA;
  private float upperZoneOffsetA;
  private float lowerZoneOffsetB;
  private float upperZoneOffsetB;
  private float alertRectLeft;
  private float alertRectTop;
  private float alertWidth;
  private float alertHeight;
  private long now;
  private long lastAlertTime;
  private long spawnTime;
  /**
   * Starts at 15 s; each failed 40% draw in state 1 shortens it to 5 s and restarts spawnTime.
   */
  private long idleDelay;
  private float alertChance;
  
  public FoxSprite(int type, int id, float x, float y, float width, float height, com.prilevel.game.Sprite player)
  {
    super(type, id, x, y, width, height, player);
    this.lowerZoneOffsetA = 50.0F;
    this.upperZoneOffsetA = 137.0F;
    this.lowerZoneOffsetB = 46.0F;
    this.upperZoneOffsetB = 132.0F;
    this.alertRectLeft = 43.0F;
    this.alertRectTop = 27.0F;
    this.alertWidth = 55.0F;
    this.alertHeight = 57.0F;
    this.spawnTime = System.currentTimeMillis();
    this.idleDelay = 15000L;
    this.alertChance = 0.6F;
    
    // initAlertRect depends on the scale computed here, so the two calls cannot swap.
    loadImages();
    initAlertRect(x, y);
    changeStatus();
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
  
  /**
   * With scaleY 2 in state 1 the limit becomes 25: with top 100, an opaque point at py 120 counts,
   * one at py 140 is left to inUpperZone, whose limit is 168.5.
   */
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
   * Screen offsets times scaleX and scaleY give bitmap pixels; anything rounding outside the
   * bitmap reads as transparent.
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
  
  private void loadImages()
  {
    this.bitmap = TextureLoader.sheetOneMidTile0;
    this.idleFrames = TextureLoader.sheetOneMidA;
    this.stateFrames = TextureLoader.sheetOneMidB;
     
    if (this.random.nextFloat() < 0.5D) {
      this.state = 3;
    }
    else {
      this.state = 1;
    }
    
    this.currentBitmap = this.bitmap;
    // computeScale reads currentBitmap, so it must follow the assignment above, and the offsets
    // are divided only after it.
    computeScale();
    this.lowerZoneOffsetA /= this.scaleY;
    this.upperZoneOffsetA /= this.scaleY;
    this.lowerZoneOffsetB /= this.scaleY;
    this.upperZoneOffsetB /= this.scaleY;
  }
  
  private void startHitAnimation()
  {
    this.state = 4;
    this.frameIndex = 0;
    this.frameCounter = 0;
    SoundManager.playSound(21, 0.6F, 0.6F);
  }
  
  private void resetState()
  {
    this.state = 3;
  }
  
  /**
   * While under 200 ms have passed since the alert began it stays up; after that motion drops to 0
   * and the timer restarts.
   */
  private void updateAlert()
  {
    if (this.now - this.lastAlertTime < 200L) {
      this.alertBitmap = TextureLoader.logoImage;
    }
    else {
      this.motion = 0;
      this.lastAlertTime = System.currentTimeMillis();
    }
  }
  
  /**
   * Rolls for an alert only when over 1.5 s have passed; success sets motion 2 and plays sound 22
   * at 0.2 volume if the player is pressed, else 0.6. A failed roll still restarts the timer.
   */
  private void tryAlert()
  {
    this.now = System.currentTimeMillis();
    if (this.now - this.lastAlertTime > 1500L) {
      if (this.random.nextFloat() < this.alertChance) {
        this.motion = 2;
        this.waitCounter = 0;
        this.activeFrames = 0;
        
        if (this.player.isPressed()) {
          SoundManager.playSound(22, 0.2F, 0.2F);
        }
        else {
          SoundManager.playSound(22, 0.6F, 0.6F);
        }
      }
      this.lastAlertTime = System.currentTimeMillis();
    }
  }
  
  /**
   * Side effects: any opaque hit starts state 4 and a sound, a transparent pixel inside bounds
   * forces state 3 and returns 0, and states 4 and 5 or points outside bounds return -1.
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
          resetState();
          hitType = 0;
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

  @Override
  public void changeStatus()
  {
    this.now = System.currentTimeMillis();
    // Idle: after idleDelay a 40% draw enters state 3, otherwise the wait restarts at 5 s.
    if (this.state == 1) {
      this.currentBitmap = this.bitmap;
      if (this.now - this.spawnTime > this.idleDelay) {
        if (this.random.nextFloat() < 0.4D) {
          this.state = 3;
        }
        else {
          this.idleDelay = 5000L;
          this.spawnTime = System.currentTimeMillis();
        }
      }
    }
    else if (this.state == 3) {
      // A gap over 5 s since the last alert event resets motion to 1; otherwise motion cycles 1
      // (roll), 2 (200 ms alert), 0 (idleFrames[1] for 500 ms) and back to 1.
      if (this.now - this.lastAlertTime > 5000L) {
        this.lastAlertTime = System.currentTimeMillis();
        this.currentBitmap = this.idleFrames[0];
        this.motion = 1;
      }
      else if (this.motion == 1) {
        tryAlert();
        this.currentBitmap = this.idleFrames[0];
      }
      else if (this.motion == 2) {
        updateAlert();
        this.alertBitmap = TextureLoader.logoImage;
      } else if (this.motion == 0) {
        if (this.now - this.lastAlertTime < 500L) {
          this.currentBitmap = this.idleFrames[1];
        }
        else {
          this.motion = 1;
          this.lastAlertTime = System.currentTimeMillis();
        }
      }
    }
    else if (this.state == 4) {
      this.currentBitmap = this.stateFrames[this.frameIndex];
      this.frameCounter += 1;
      if (this.frameIndex == 0) {
        if (this.frameCounter == 10) {
          this.frameCounter = 0;
          this.frameIndex = 1;
        }
      } else if (this.frameCounter == 30) {
        this.frameCounter = 0;
        this.frameIndex = 0;
        this.state = 5;
      }
    }
  }
  
  @Override
  public void draw(Canvas canvas)
  {
    super.draw(canvas);
    
    if ((this.state == 3) && (this.motion == 2)) {
      canvas.drawBitmap(this.alertBitmap, null, this.alertRect, null);
    }
  }
  
  /**
   * Must run exactly once because it divides its fields in place; with scaleX 2 and x 300 the
   * rectangle starts at 321.5 and is 27.5 wide.
   */
  protected void initAlertRect(float x, float y)
  {
    this.alertRect = new RectF();
    this.alertRectLeft /= this.scaleX;
    this.alertRectTop /= this.scaleY;
    this.alertWidth /= this.scaleX;
    this.alertHeight /= this.scaleY;
    this.alertRect.left = (x + this.alertRectLeft);
    this.alertRect.top = (y + this.alertRectTop);
    this.alertRect.right = (this.alertRect.left + this.alertWidth);
    this.alertRect.bottom = (this.alertRect.top + this.alertHeight);
    this.alertBitmap = TextureLoader.logoImage;
  }
}
