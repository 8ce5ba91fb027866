/*
 * Runs a two-life target sprite that can start hidden, pops up with a timed three-frame animation,
 * and staggers once before dying. changeStatus runs each tick. State 1 waits hidden until a random
 * reveal. State 3 cycles motion 1 (wait for pop-up), 2 (animateFrames) and 0 (rest for 3000 ms) on
 * the animStart timer. State 6 holds the stagger image for 600 ms and then restarts the pop-up
 * animation, and state 4 plays the death frames until state 5. hitTest and takeHit share lives,
 * and animateFrames writes waitCounter so draw can place the overlay in the rectangle that matches
 * the frame shown.
 */
package com.prilevel.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.prilevel.activity.SoundManager;
import com.prilevel.game2.TextureLoader;

public class Sentinel extends Sprite
{
	private long now;
	private Bitmap staggerBitmap;
	/**
	 * Band depths in bitmap pixels: near and far apply in state 1, mid and low otherwise. All are
	 * rescaled by scaleY in setupFrames.
	 */
	private float nearTopOffset = 35, farTopOffset = 125, midTopOffset = 45, lowTopOffset = 135;
	/**
	 * Per-frame overlay placement for the three pop-up frames, in bitmap pixels until initBounds
	 * divides them by the scale factors.
	 */
	private float[] frameOffsetX =
	{ 66, 71, 82 };
	private float[] frameOffsetY =
	{ 28, 28, 28 };
	private float[] frameWidths =
	{ 71, 71, 71 };
	private float[] frameHeights =
	{ 73, 73, 73 };
	private long animStart = System.currentTimeMillis();
	/**
	 * Shared timer that counts the hidden wait in state 1 and the stagger delay in state 6.
	 */
	private long retreatStart = System.currentTimeMillis();
	private long waitLimit = 20000;
	private float spawnChance = 0.8f;
	private RectF[] frameBounds = new RectF[3];
	private Bitmap[] frames = new Bitmap[3];
	/**
	 * Hits left. Starting from 2, the first touch staggers and the second starts the death
	 * animation.
	 */
	private int lives = 2;

	public Sentinel(int type, int id, float x, float y, float w, float h, com.prilevel.game.Sprite responder)
	{
		super(type, id, x, y, w, h, responder);
		setupFrames();
		initBounds(x, y);
		changeStatus();
	}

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
		// Everything below, computeScale included, runs only when TextureLoader.instance is set.
		if (TextureLoader.instance != null)
		{
			bitmap = TextureLoader.sheetFourTile0;
			frames = TextureLoader.sheetFourA;
			stateFrames = TextureLoader.sheetFourB;
			alertBitmap = TextureLoader.logoImage;
			staggerBitmap = TextureLoader.sheetFourTile6;
			if (random.nextFloat() < 0.5)
			{
				state = 3;
				currentBitmap = frames[0];
			}
			else
			{
				state = 1;
				currentBitmap = bitmap;
			}
			computeScale();
			nearTopOffset = nearTopOffset / scaleY;
			farTopOffset = farTopOffset / scaleY;
			midTopOffset = midTopOffset / scaleY;
			lowTopOffset = lowTopOffset / scaleY;
		}
	}

	// The first hit only staggers; the last one starts the death animation
	private void takeHit()
	{
		lives--;
		if (lives > 0)

		{
			state = 6;
			retreatStart = System.currentTimeMillis();
			SoundManager.playSound(4, 0.8f, 0.8f);
			currentBitmap = staggerBitmap;
		}
		else
		{
			state = 4;
			frameIndex = 0;
			frameCounter = 0;
			SoundManager.playSound(2, 0.6f, 0.6f);
		}
	}

	private void resetToIdle()
	{
		state = 3;
	}

	/**
	 * Picks a frame from the time since animStart in 100 ms steps, giving the sequence
	 * 1,0,1,2,1,0,1,2,1,0,1,2,1 over 1300 ms, then switches to motion 0. waitCounter mirrors the
	 * frame index so draw uses the matching frameBounds entry. Example: 350 ms after animStart
	 * shows frames[2] with waitCounter 2.
	 */
	private void animateFrames()
	{
		if (now - animStart < 100)
		{
			currentBitmap = frames[1];
			waitCounter = 1;
		}
		else
			if (now - animStart < 200)
			{
				currentBitmap = frames[0];
				waitCounter = 0;
			}
			else
				if (now - animStart < 300)
				{
					currentBitmap = frames[1];
					waitCounter = 1;
					// The sound plays on each call that falls in the 200 to 300 ms window, so
					// several ticks there can each trigger it.
					if (player.isPressed())
					{
						SoundManager.playSound(3, 0.1f, 0.1f);
					}
					else{ 
					SoundManager.playSound(3, 0.3f, 0.3f);}
				}
				else
					if (now - animStart < 400)
					{
						currentBitmap = frames[2];
						waitCounter = 2;	
					}
					else
						if (now - animStart < 500)
						{
							currentBitmap = frames[1];
							waitCounter = 1;
						}
						else
							if (now - animStart < 600)
							{
								currentBitmap = frames[0];
								waitCounter = 0;
							}
							else
								if (now - animStart < 700)
								{
									currentBitmap = frames[1];
									waitCounter = 1;
								}
								else
									if (now - animStart < 800)
									{
										currentBitmap = frames[2];
										waitCounter = 2;
									}
									else
										if (now - animStart < 900)
										{
											currentBitmap = frames[1];
											waitCounter = 1;
										}
										else
											if (now - animStart < 1000)
											{
												currentBitmap = frames[0];
												waitCounter = 0;
											}
											else
												if (now - animStart < 1100)
												{
													currentBitmap = frames[1];
													waitCounter = 1;
												}
												else
													if (now - animStart < 1200)
													{
														currentBitmap = frames[2];
														waitCounter = 2;
													}
													else
														if (now - animStart < 1300)
														{
															currentBitmap = frames[1];
															waitCounter = 1;
														}
														else
														{
															motion = 0;
															animStart = System.currentTimeMillis();
														}
	}

	private void tryPopUp()
	{
		// Uses the now set by changeStatus rather than reading the clock itself. Each 1500 ms
		// window has an 80% chance, and waitCounter 1 matches the frame the animation opens with.
		if (now - animStart > 1500)
		{
			if (random.nextFloat() < spawnChance)
			{
				motion = 2;
				waitCounter = 1;
				activeFrames = 0;
			}
			animStart = System.currentTimeMillis();
		}
	}

	@Override
	public int hitTest(float x, float y)
	{
		// Returns 3, 2 or 4 for the upper band, lower band or other opaque pixel only when the hit
		// was fatal. A staggering hit and a transparent touch inside bounds both return 0. -1
		// means outside bounds or already dying. State 6 is not excluded, so a touch during the
		// stagger can take the second life.
		int result = 0;
		if (state != 4 && state != 5)
		{
			if (isInside(x, y))
			{
				if (isHighHit(x, y))
				{
					takeHit();
					if (state == 4)
					{
						result = 3;
					}
				}
				else
					if (isLowHit(x, y))
					{
						takeHit();
						if (state == 4)
						{
							result = 2;
						}
					}
					else
						if (isOpaqueAt(x, y))
						{
							takeHit();
							if (state == 4)
							{
								result = 4;
							}
						}
						else
						{
							resetToIdle();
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
			// The first reveal check comes after 20000 ms and later ones every 5000 ms, each with
			// a 40% chance.
			if (now - retreatStart > waitLimit)
			{
				if (random.nextFloat() < 0.4)
				{
					state = 3;
					currentBitmap = frames[1];
				}
				else
				{
					waitLimit = 5000;
					retreatStart = System.currentTimeMillis();
				}
			}
		}
		else
			if (state == 3)
			{
				if (now - animStart > 5000)
				{
					animStart = System.currentTimeMillis();
					motion = 1;
				}
				else
					if (motion == 1)
					{
						tryPopUp();
						currentBitmap = frames[1];
					}
					else
						if (motion == 2)
						{
							animateFrames();
						}
						else
							if (motion == 0)
							{
								// Rests on frames[1] for 3000 ms after the animation before
								// waiting for the next pop-up.
								if (now - animStart < 3000)
									currentBitmap = frames[1];
								else
								{
									motion = 1;
									animStart = System.currentTimeMillis();
								}
							}
			}
			else
				if (state == 4)
				{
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
				else
					if (state == 6)
					{
						// After 600 ms of stagger, restarts the pop-up animation at once, skipping
						// the motion 1 roll.
						if (now - retreatStart > 600)
						{
							state = 3;
							motion = 2;
							animStart = System.currentTimeMillis();
							if (player.isPressed())
							{
								SoundManager.playSound(5, 0.5f, 0.5f);
							}
							else{ 
							SoundManager.playSound(5, 1.0f, 1.0f);;}
						}
					}
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		// waitCounter, set to 0 to 2 by animateFrames or tryPopUp, selects which frameBounds
		// rectangle the overlay fills.
		if (state == 3 && motion == 2)
			canvas.drawBitmap(alertBitmap, null, frameBounds[waitCounter], null);
	}

	protected void initBounds(float x, float y)
	{
		alertRect = new RectF();
		// Rescales first, then builds the rectangles. With scaleX 2, frame 2's rectangle starts 41
		// units right of x.
		for (int i = 0; i < 3; i++)
		{
			frameOffsetX[i] = frameOffsetX[i] / scaleX;
			frameOffsetY[i] = frameOffsetY[i] / scaleY;
			frameWidths[i] = frameWidths[i] / scaleX;
			frameHeights[i] = frameHeights[i] / scaleY;
		}
		for (int i = 0; i < 3; i++)
		{
			frameBounds[i] = new RectF();
			frameBounds[i].left = frameOffsetX[i] + x;
			frameBounds[i].top = frameOffsetY[i] + y;
			frameBounds[i].right = frameBounds[i].left + frameWidths[i];
			frameBounds[i].bottom = frameBounds[i].top + frameHeights[i];
		}
		alertBitmap = TextureLoader.logoImage;
	}
}
