/*
 * Runs a pop-up target sprite that hides, briefly shows an overlay, and grades where a touch lands
 * on it. changeStatus is the per-tick driver. In state 3 it steps motion through 1 (waiting for a
 * random pop-up), 2 (overlay shown) and 0 (second idle frame), timing everything from
 * lastEventTime. In state 4 it plays the two-frame hit animation and then settles in state 5.
 * hitTest reads the current bitmap's pixels to score a touch and start that animation, and draw
 * adds the overlay while motion is 2. The constructor order matters because the pixel offsets are
 * rescaled with the factors computeScale sets.
 */
package com.prilevel.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.prilevel.activity.SoundManager;
import com.prilevel.game2.TextureLoader;

public class Ambusher extends Sprite
{
	private long lastEventTime;
	private long now;
	/**
	 * Vertical bands measured down from the top of bounds. They are given in bitmap pixels and
	 * divided by scaleY in setupFrames, so they compare against screen coordinates.
	 */
	private float nearTopOffset = 16, farTopOffset = 50;
	/**
	 * Placement and size of the overlay rectangle relative to the sprite origin, in bitmap pixels
	 * until initBounds rescales them.
	 */
	private float offsetX = 72, offsetY = -2, boxWidth = 38, boxHeight = 39;
	private long startTime = System.currentTimeMillis();
	private long waitLimit = 15000;
	private float spawnChance = 0.6f;

	public Ambusher(int type, int id, float x, float y, float w, float h, com.prilevel.game.Sprite responder)
	{
		super(type, id, x, y, w, h, responder);
		setupFrames();
		initBounds(x, y);
		changeStatus();
	}

	/**
	 * True when the touch is within farTopOffset of the top edge and on an opaque pixel. hitTest
	 * asks only after isHighHit fails, so in effect this covers the band between nearTopOffset and
	 * farTopOffset. With scaleY 2, near is 8 and far is 25, so a touch at top+10 lands here.
	 */
	private boolean isLowHit(float x, float y)
	{
		boolean result = true;
		if (bounds.top + farTopOffset >= y)
			result &= isOpaqueAt(x, y);
		else
			result = false;
		return result;
	}


	private boolean isInside(float x, float y)
	{
		return bounds.contains(x, y);
	}	

	private boolean isHighHit(float x, float y)
	{
		boolean result = true;
		if (bounds.top + nearTopOffset >= y)
			result &= isOpaqueAt(x, y);
		else
			result = false;
		return result;
	}
	
	// Maps the touch point into bitmap coordinates and checks the pixel is not transparent
	private boolean isOpaqueAt(float x, float y)
	{
		// Example: with scaleX 2, a touch 20 units right of bounds.left reads bitmap column 40.
		// The range checks keep getPixel from being asked for points outside the bitmap.
		int bitmapX = Math.round((x - bounds.left) * scaleX);
		int bitmapY = Math.round((y - bounds.top) * scaleY);
		return bitmapX >= 0 && bitmapX < currentBitmap.getWidth() && bitmapY >= 0
				&& bitmapY < currentBitmap.getHeight()
				&& currentBitmap.getPixel(bitmapX, bitmapY) != Color.TRANSPARENT;
	}

	private void setupFrames()
	{
		idleFrames = TextureLoader.sheetThreeA;
		stateFrames = TextureLoader.sheetThreeB;
		state = 3;
		currentBitmap = idleFrames[0];
		computeScale();
		nearTopOffset = nearTopOffset / scaleY;
		farTopOffset = farTopOffset / scaleY;
	}

	private void startHitAnim()
	{
		state = 4;
		frameIndex = 0;
		frameCounter = 0;
		SoundManager.playSound(29, 0.6f, 0.6f);
	}
	
	private void resetToIdle()
	{
		state = 3;
	}

	private void handleShown()
	{
		if (now - lastEventTime < 200)
		{
			alertBitmap = TextureLoader.logoImage;
		}
		else
		{
			motion = 0;
			lastEventTime = System.currentTimeMillis();
		}
	}

	private void tryPopUp()
	{
		now = System.currentTimeMillis();
		// Rolls once per 1500 ms window with a 60% chance of switching to motion 2. lastEventTime
		// is reset after every roll, so a failed roll waits another full window.
		if (now - lastEventTime > 1500)
		{
			if (random.nextFloat() < spawnChance)
			{
				motion = 2;
				waitCounter = 0;
				activeFrames = 0;
				if(player.isPressed()){SoundManager.playSound(30, 0.7f, 0.7f);}
				else{SoundManager.playSound(30, 0.2f, 0.2f);}

			}
			lastEventTime = System.currentTimeMillis();
		}
	}

	@Override
	public int hitTest(float x, float y)
	{
		// Returns 3 for the top band, 2 for the lower band, 4 for any other opaque pixel and 0 for
		// a transparent pixel inside bounds. It returns -1 outside bounds or once a hit animation
		// has begun (state 4 or 5).
		int result = 4;
		if (state != 4 && state != 5)
		{
			if (isInside(x, y))
			{
				if (isHighHit(x, y))
				{
					startHitAnim();
					result = 3;
				}
				else
					if (isLowHit(x, y))
					{
						startHitAnim();
						result = 2;
					}
					else	
						if (isOpaqueAt(x, y))
						{
							startHitAnim();
						}
						else
						{
							resetToIdle();
							result = 0;
						}
			}
			else
				result = -1;
		}
		else	
		result = -1;
		return result;
	}

	@Override
	public void changeStatus()
	{
		// lastEventTime starts at 0, so the first call, made from the constructor, takes the 5000
		// ms branch and starts motion 1.
		now = System.currentTimeMillis();

		if (state == 3)
		{
			if (now - lastEventTime > 5000)
			{
				lastEventTime = System.currentTimeMillis();
				motion = 1;
			}
			else
				if (motion == 1)
				{
					tryPopUp();
					currentBitmap = idleFrames[0];
				}
				else
					if (motion == 2)
					{
						handleShown();
						alertBitmap = TextureLoader.logoImage;
					}
					else
						if (motion == 0)
						{
							if (now - lastEventTime < 500)
								currentBitmap = idleFrames[1];
							else
							{
								motion = 1;
								lastEventTime = System.currentTimeMillis();
							}
						}
		}
		else
			if (state == 4)
			{
				// Frame 0 is shown for 10 calls and frame 1 for 30. After the 40th call in state 4
				// the sprite reaches state 5, which hitTest rejects.
				currentBitmap = stateFrames[frameIndex];
				frameCounter++;
				if (frameIndex == 0)
				{
					if (frameCounter == 10)
					{
						frameCounter = 0;
						frameIndex = 1;
					}
				}
				else
					if (frameCounter == 30)
					{
						frameCounter = 0;
						frameIndex = 0;
						state = 5;
					}
			}
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		if (state == 3 && motion == 2)
		{
			canvas.drawBitmap(alertBitmap, null, alertRect, null);
		}
	}

	protected void initBounds(float x, float y)
	{
		// Must run after setupFrames because it divides by scaleX and scaleY. With scaleX 2, the
		// overlay's left edge sits 36 units right of x.
		alertRect = new RectF();
		offsetX = offsetX / scaleX;
		offsetY = offsetY / scaleY;
		boxWidth = boxWidth / scaleX;
		boxHeight = boxHeight / scaleY;
		
		alertRect.left = offsetX + x;
		alertRect.top = offsetY + y;
		alertRect.right = alertRect.left + boxWidth;
		alertRect.bottom = alertRect.top + boxHeight;
		
		alertBitmap = TextureLoader.logoImage;
	}
}
