/*
 * Runs a pop-up target sprite with a single scoring band: touches near the top score higher than
 * touches elsewhere on its opaque pixels. changeStatus, called each tick, cycles motion while
 * state is 3, all timed from lastEventTime: 1 (waiting to pop up), 2 (overlay shown for about 200
 * ms) and 0 (second idle frame for 500 ms). A hit switches to state 4, a 40-call animation that
 * ends in state 5. draw adds the overlay bitmap during motion 2. setupFrames must run before
 * initBounds because both rescale pixel offsets with the factors computeScale sets.
 */
package com.prilevel.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.prilevel.activity.SoundManager;
import com.prilevel.game2.TextureLoader;

public class Lurker extends Sprite
{
	private long lastEventTime;
	private long now;
	/**
	 * Depth of the top band in bitmap pixels, turned into screen units in setupFrames; with scaleY
	 * 2 it becomes 9.
	 */
	private float triggerOffset = 18;
	private float offsetX = 17, offsetY = 3, boxWidth = 35, boxHeight = 36;
	private long startTime = System.currentTimeMillis();
	private long waitLimit = 15000;
	private float spawnChance = 0.6f;

	public Lurker(int type, int id, float x, float y, float w, float h, com.prilevel.game.Sprite responder)
	{
		super(type, id, x, y, w, h, responder);
		setupFrames();
		initBounds(x, y);
		changeStatus();
	}

	private boolean isInside(float x, float y)
	{
		return bounds.contains(x, y);
	}

	/**
	 * True only for an opaque pixel no more than triggerOffset below the top of bounds.
	 */
	private boolean isHitTop(float x, float y)
	{
		boolean result = true;
		if (bounds.top + triggerOffset >= y)
			result &= isOpaqueAt(x, y);
		else
			result = false;
		return result;
	}

	// Maps the touch point into bitmap coordinates and checks the pixel is not transparent
	private boolean isOpaqueAt(float x, float y)
	{
		int bitmapX = Math.round((x - bounds.left) * scaleX);
		int bitmapY = Math.round((y - bounds.top) * scaleY);
		return bitmapX >= 0 && bitmapX < currentBitmap.getWidth() && bitmapY >= 0
				&& bitmapY < currentBitmap.getHeight()
				&& currentBitmap.getPixel(bitmapX, bitmapY) != Color.TRANSPARENT;
	}

	private void setupFrames()
	{
		idleFrames = TextureLoader.sheetTwoA;
		stateFrames = TextureLoader.sheetTwoB;
		state = 3;
		currentBitmap = idleFrames[0];
		computeScale();
		triggerOffset = triggerOffset / scaleY;

	}

	private void startHitAnim()
	{
		state = 4;
		frameIndex = 0;
		frameCounter = 0;
		SoundManager.playSound(27, 0.6f, 0.6f);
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
		if (now - lastEventTime > 1500)
		{
			// 60% chance per 1500 ms window; lastEventTime is reset after every roll, hit or miss.
			if (random.nextFloat() < spawnChance)
			{
				motion = 2;
				waitCounter = 0;
				activeFrames = 0;
				
				// The pop-up sound plays at 0.2 volume while the player reports a press and at 0.7
				// otherwise.
				if(player.isPressed()){SoundManager.playSound(28, 0.2f, 0.2f);}
				else{SoundManager.playSound(28, 0.7f, 0.7f);}

			}
			lastEventTime = System.currentTimeMillis();
		}
	}

	@Override
	public int hitTest(float x, float y)
	{
		// Returns 3 for the top band, 2 for any other opaque pixel and 0 for a transparent pixel
		// inside bounds. It returns -1 outside bounds or after a hit (state 4 or 5). A transparent
		// touch also forces state 3.
		int result = -1;
		if (state != 4 && state != 5)
		{
			if (isInside(x, y))
				if (isHitTop(x, y))
				{
					startHitAnim();
					result = 3;
				}
				else
					if (isOpaqueAt(x, y))
					{
						startHitAnim();
						result = 2;
					}
					else
					{
						resetToIdle();
						result = 0;
					}
		}
		return result;
	}

	@Override
	public void changeStatus()
	{
		now = System.currentTimeMillis();

		if (state == 3)
		{
						// lastEventTime starts at 0, so the constructor's call lands here and
						// starts motion 1.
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
				// Shows hit frame 0 for 10 calls and frame 1 for 30 calls, then stays in state 5.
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
		// Places the overlay 17 by 3 bitmap pixels from the sprite origin, scaled to screen units.
		// With scaleX 2 the rectangle is 17.5 units wide.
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
