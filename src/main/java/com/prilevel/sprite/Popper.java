/*
 * Runs a target sprite that may start hidden behind a static tile and later becomes an active
 * pop-up. setupFrames picks state 1 (tile only) or state 3 (active) with equal odds. changeStatus,
 * called each tick, moves state 1 to state 3 after a random wait, runs the motion 1/2/0 pop-up
 * cycle in state 3, and plays the hit animation in state 4 until state 5. hitTest grades touches
 * by vertical bands whose depth depends on whether the sprite is still in state 1. draw overlays
 * the alert bitmap while motion is 2.
 */
package com.prilevel.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.prilevel.activity.SoundManager;
import com.prilevel.game2.TextureLoader;

public class Popper extends Sprite
{
	private long now;
	private float boxHeight = 30, boxWidth = 30;
	private float offsetX = 60, offsetY = 8;
	/**
	 * Band depths in bitmap pixels. nearTopOffset and farTopOffset apply in state 1, midTopOffset
	 * and lowTopOffset in every other state. All four are divided by scaleY in setupFrames.
	 */
	private float nearTopOffset = 12, midTopOffset = 16;
	private long lastEventTime;
	/**
	 * Start of the current hidden wait, taken when the object is created; changeStatus restarts it
	 * each time a reveal roll fails.
	 */
	private long startTime = System.currentTimeMillis();
	private float spawnChance = 0.6f;
	private float farTopOffset = 60, lowTopOffset = 57;
	private long waitLimit = 15000;

	public Popper(int type, int id, float x, float y, float w, float h, com.prilevel.game.Sprite responder)
	{
		super(type, id, x, y, w, h, responder);
		setupFrames();
		initBounds(x, y);
		changeStatus();
	}

	/**
	 * Checks for an opaque pixel above a depth limit, like isHighHit. hitTest calls it only after
	 * the high band fails, so it scores the strip between the two depths. In state 1 with scaleY
	 * 2, that strip runs from 6 to 30 units below the top.
	 */
	private boolean isLowHit(float x, float y)
	{
		boolean result = true;
		if (state == 1)
		{
			if (bounds.top + farTopOffset >= y)
				result &= isOpaqueAt(x, y);
			else
				result = false;
		}
		else
		{
			if (bounds.top + lowTopOffset >= y)
				result &= isOpaqueAt(x, y);
			else
				result = false;
		}
		return result;
	}


	private boolean isInside(float x, float y)
	{
		return bounds.contains(x, y);
	}

	private boolean isHighHit(float x, float y)
	{
		boolean result = true;
		if (state == 1)
		{
			if (bounds.top + nearTopOffset >= y)
				result &= isOpaqueAt(x, y);
			else
				result = false;
		}
		else
		{
			if (bounds.top + midTopOffset >= y)
				result &= isOpaqueAt(x, y);
			else
				result = false;
		}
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
		bitmap = TextureLoader.sheetSixTile0;
		idleFrames = TextureLoader.sheetSixA;
		stateFrames = TextureLoader.sheetSixB;
		// Half of the sprites start hidden in state 1 showing bitmap; the rest start active.
		if (random.nextFloat() < 0.5)
		{
			state = 3;
		}
		else
		{
			state = 1;
		}
		currentBitmap = bitmap;
		computeScale();
		nearTopOffset = nearTopOffset / scaleY;
		farTopOffset = farTopOffset / scaleY;
		midTopOffset = midTopOffset / scaleY;
		lowTopOffset = lowTopOffset / scaleY;
	}

	private void startHitAnim()
	{
		state = 4;
		frameIndex = 0;
		frameCounter = 0;
		SoundManager.playSound(19, 0.6f, 0.6f);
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
			if (random.nextFloat() < spawnChance)
			{
				motion = 2;
				waitCounter = 0;
				activeFrames = 0;
				if(player.isPressed()){
					SoundManager.playSound(20, 0.2f, 0.2f);}
				else{
					SoundManager.playSound(20, 0.6f, 0.6f);}

			}
			lastEventTime = System.currentTimeMillis();
		}
	}

	@Override
	public int hitTest(float x, float y)
	{
		// Returns 3 for the upper band, 2 for the lower band, 4 for another opaque pixel and 0 for
		// a transparent pixel inside bounds. It returns -1 outside bounds or after a hit. Hits are
		// accepted in state 1 as well as state 3.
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
		now = System.currentTimeMillis();

		if (state == 1)
		{
			currentBitmap = bitmap;		
			// The first reveal check comes after 15000 ms, and each failed 40% roll shortens the
			// wait to 5000 ms. Example: a failed roll at 15 s and a success at 20 s switch to the
			// idle frame at 20 s.
			if (now - startTime > waitLimit)
			{
				if (random.nextFloat() < 0.4)
				{
					state = 3;
					currentBitmap = idleFrames[0];
				}
				else
				{
					waitLimit = 5000;
					startTime = System.currentTimeMillis();
				}
			}
		}
		else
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
								// Shows the second idle frame for 500 ms, then returns to waiting
								// for a pop-up.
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
					// Frame 0 for 10 calls, frame 1 for 30, then state 5, which hitTest rejects.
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
		// Needs scaleX and scaleY from setupFrames. The 30 by 30 pixel overlay sits 60 by 8 pixels
		// from the sprite origin.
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
