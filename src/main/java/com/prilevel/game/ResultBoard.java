/*
 * Shows the end-of-mission result screen: a full-screen failure picture or, after a win, the
 * bonuses, score and three buttons. show loads the needed bitmaps, stores the result and restarts
 * the clock. draw then picks a path from the animated flag and the outcome; in animated wins,
 * drawAnimation reveals a panel and stars over time before fading to the results. onTouch reacts
 * only after draw has run once, marking a button on touch down and acting on touch up, and release
 * recycles the bitmaps so the next show reloads them.
 */
package com.prilevel.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;

import com.prilevel.R;
import com.prilevel.activity.GameActivity;
import com.prilevel.activity.SniperView;
import com.prilevel.activity.SoundManager;
import com.prilevel.debug.Logger;

public class ResultBoard implements Sprite {
	private final boolean showHints = true;
	private final boolean debugMode = false, playSounds = true,
			loopAnimation = false;
	private int width, height;
	private float scaleX, scaleY;
	private SniperView gameView;
	private RectF screenRect;
	/**
	 * Set by draw and cleared by release; touches are ignored until the board has been drawn.
	 */
	private boolean visible;
	private boolean animated;
	/**
	 * Time base for the staged animation, reset by each show.
	 */
	private long startTime;
	/**
	 * Fade progress from 0 to 255, raised by 3 per frame once all stars are shown.
	 */
	private int fadeAlpha;
	private long now;
	private int healthBonus, score, timeBonus;
	private boolean won;
	private Resources resources;
	/**
	 * leftButton, middleButton and rightButton hold no bitmaps of their own; each points at its
	 * normal or pressed bitmap.
	 */
	private Bitmap backgroundImage, panelImage, star1Image, star2Image,
			star3Image, failImage, titleImage, leftButton, middleButton,
			rightButton;
	private Bitmap leftButtonNormal, leftButtonPressed, middleButtonNormal,
			middleButtonPressed, rightButtonNormal, rightButtonPressed;
	/**
	 * Layout rectangles in design pixels; initLayout scales them in place, so it must run only
	 * once per instance.
	 */
	private RectF panelRect = new RectF(58f, 160f, 710f, 298f), star1Rect = new RectF(
			513f, 351f, 575f, 418f), star2Rect = new RectF(103f, 39f, 216f,
			161f), star3Rect = new RectF(390f, 331f, 492f, 439f),
			titleRect = new RectF(185f, 99f, 615f, 164f), leftButtonRect = new RectF(
					115f, 384f, 272f, 438f), middleButtonRect = new RectF(
					321f, 384f, 478f, 438f), rightButtonRect = new RectF(531f,
					384f, 688f, 438f);
	private boolean pressingLeft = false;
	private boolean pressingMiddle = false;
	private boolean pressingRight = false;
	private boolean animationDone;
	private BitmapFactory.Options bitmapOptions;
	/**
	 * True only when both scale factors are within 0.00001 of 1, which lets loadBitmap skip
	 * resizing.
	 */
	private boolean unscaled;
	private Typeface typeface;
	/**
	 * Design text size, later multiplied by the smaller of the two scale factors.
	 */
	private float textSize = 27.63f;
	/**
	 * Used for the text and for the faded bitmaps in drawAnimation, so any alpha change affects
	 * both.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.FAKE_BOLD_TEXT_FLAG);
	private GameActivity activity;
	/**
	 * Text origin and line gap in design pixels, scaled in initLayout.
	 */
	private float textX = 154, textY = 200f, lineSpacing = 40f;
	private float uniformScale;

	public ResultBoard(int width, int height, float scaleX, float scaleY,
			Context context, SniperView gameView, boolean animated) {
		this.width = width;
		this.height = height;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		activity = (GameActivity) context;
		this.gameView = gameView;
		this.animated = animated;
		initLayout();
	}

	/**
	 * Decodes a resource and, unless unscaled, resizes it. For example, a 200-pixel-wide image
	 * becomes 100 at scaleX 0.5 but stays 200 at scaleX 1.5.
	 */
	private Bitmap loadBitmap(int resId) {
		Bitmap image = BitmapFactory.decodeResource(resources, resId,
				bitmapOptions);
		if (image == null) {
			Logger.logWithTag("decode wrong", "---------------------wrong");
		}
		if (!unscaled) {
			// only shrink, never enlarge
			Bitmap scaled = Bitmap.createScaledBitmap(image,
					scaleX >= 1 ? image.getWidth()
							: (int) (image.getWidth() * scaleX),
					scaleY >= 1 ? image.getHeight()
							: (int) (image.getHeight() * scaleY), true);
			// createScaledBitmap can return the source itself when the size is unchanged, so the
			// source is recycled only when a new bitmap was made.
			if (scaled != image) {
				image.recycle();
				image = scaled;
			}
		}
		return image;
	}

	/**
	 * Multiplies a rectangle's edges in place by the axis scales; for example, left 115 at scaleX
	 * 1.5 becomes 172.5.
	 */
	private void scaleRect(RectF r) {
		r.left *= scaleX;
		r.top *= scaleY;
		r.right *= scaleX;
		r.bottom *= scaleY;
	}

	/**
	 * Static results view. The bonus lines get their multiplier by integer division, so
	 * healthBonus 350 prints "3 x 100 = 350".
	 */
	private void drawResults(Canvas canvas) {
		canvas.drawBitmap(backgroundImage, null, screenRect, null);
		canvas.drawBitmap(titleImage, null, titleRect, null);
		canvas.drawText(
				"HEALTH BONUS: " + healthBonus / 100 + " x 100 = " + healthBonus,
				textX, textY, paint);
		canvas.drawText("TIME BONUS: " + timeBonus / 10 + " x 10 = "
				+ timeBonus, textX, textY + lineSpacing, paint);
		canvas.drawText("SCORE: " + score, textX, textY + 2 * lineSpacing,
				paint);
		canvas.drawBitmap(leftButton, null, leftButtonRect, null);
		canvas.drawBitmap(middleButton, null, middleButtonRect, null);
		canvas.drawBitmap(rightButton, null, rightButtonRect, null);
	}

	/**
	 * Computes all scaled geometry and the text paint once, from the constructor.
	 */
	private void initLayout() {
		screenRect = new RectF(0, 0, width, height);
		resources = activity.getResources();
		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inScaled = false;
		// Taken before the snapping below, so it uses the raw factors; scaleX 0.5 and scaleY 0.75
		// give 0.5 and a text size of about 13.8.
		uniformScale = scaleX < scaleY ? scaleX : scaleY;
		unscaled = false;
		boolean xOne = false;
		// A factor within 0.00001 of 1 is snapped to exactly 1, and bitmaps keep their decoded
		// size only when both factors snap.
		if (scaleX > 0.99999 && scaleX < 1.00001) {
			scaleX = 1f;
			xOne = true;
		}
		if (scaleY > 0.99999 && scaleY < 1.00001) {
			scaleY = 1f;
			if (xOne) {
				unscaled = true;
			}
		}
		scaleRect(panelRect);
		scaleRect(star1Rect);
		scaleRect(star2Rect);
		scaleRect(star3Rect);
		scaleRect(titleRect);
		scaleRect(leftButtonRect);
		scaleRect(middleButtonRect);
		scaleRect(rightButtonRect);
		textX *= scaleX;
		textY *= scaleY;
		lineSpacing *= scaleY;
		textSize *= uniformScale;
		typeface = Typeface.createFromAsset(activity.getAssets(),
				"fonts/bnk.ttf");
		paint.setTypeface(typeface);
		paint.setTextSize(textSize);
		// The alpha set here is overwritten by setAlpha during the animated fade.
		int color = Color.argb(250, 223, 196, 88);
		paint.setColor(color);
		// Cleared here and in release; drawAnimation sets it when the fade completes, which
		// unlocks the buttons in animated wins.
		animationDone = false;
	}

	// reveals the panel and stars one by one, then fades over to the results
	private void drawAnimation(Canvas canvas) {
		now = System.currentTimeMillis();
		// Stages by elapsed time: the panel alone up to 400 ms, then the first star to 900 ms, the
		// second to 1500 ms and the third to 2800 ms, then the fade.
		if (now - startTime < 400L) {
			canvas.drawBitmap(panelImage, null, panelRect, null);
		} else if (now - startTime < 900L) {
			// The sound is queued on every frame drawn in the first 40 ms of a stage, so fast
			// frames can queue it more than once.
			if ((now - startTime) < (400 + 40)) {
				SoundManager.queueSound(10);
			}
			canvas.drawBitmap(panelImage, null, panelRect, null);
			canvas.drawBitmap(star1Image, null, star1Rect, null);
		} else if (now - startTime < 1500L) {
			if ((now - startTime) < (900 + 40)) {
				SoundManager.queueSound(10);
			}
			canvas.drawBitmap(panelImage, null, panelRect, null);
			canvas.drawBitmap(star1Image, null, star1Rect, null);
			canvas.drawBitmap(star2Image, null, star2Rect, null);
		} else if (now - startTime < 2800L) {
			if ((now - startTime) < (1500 + 40)) {
				SoundManager.queueSound(10);
			}
			canvas.drawBitmap(panelImage, null, panelRect, null);
			canvas.drawBitmap(star1Image, null, star1Rect, null);
			canvas.drawBitmap(star2Image, null, star2Rect, null);
			canvas.drawBitmap(star3Image, null, star3Rect, null);
		} else {
			// Each frame adds 3 to fadeAlpha, so a fade starting from 0 reaches 255 after 85
			// frames.
			if (animationDone == false) {
				fadeAlpha += 3;
				if (fadeAlpha >= 255) {
					fadeAlpha = 255;
					animationDone = true;
				}
				// The panel and stars fade out at 255 - fadeAlpha while the title, text and
				// buttons fade in at fadeAlpha.
				paint.setAlpha(255 - fadeAlpha);
				canvas.drawBitmap(panelImage, null, panelRect, paint);
				canvas.drawBitmap(star1Image, null, star1Rect, paint);
				canvas.drawBitmap(star2Image, null, star2Rect, paint);
				canvas.drawBitmap(star3Image, null, star3Rect, paint);
				paint.setAlpha(fadeAlpha);
				canvas.drawBitmap(titleImage, null, titleRect, paint);
				canvas.drawText("HEALTH BONUS: " + healthBonus / 100
						+ " x 100 = " + healthBonus, textX, textY, paint);
				canvas.drawText("TIME BONUS: " + timeBonus / 10 + " x 10 = "
						+ timeBonus, textX, textY + lineSpacing, paint);
				canvas.drawText("SCORE: " + score, textX, textY + 2
						* lineSpacing, paint);
				canvas.drawBitmap(leftButtonPressed, null, leftButtonRect,
						paint);
				canvas.drawBitmap(middleButtonPressed, null, middleButtonRect,
						paint);
				canvas.drawBitmap(rightButtonPressed, null, rightButtonRect,
						paint);
			} else {
				// After the fade the paint alpha stays at 255, so the text is drawn opaque and the
				// panel and stars are no longer drawn.
				canvas.drawBitmap(titleImage, null, titleRect, null);
				canvas.drawText("HEALTH BONUS: " + healthBonus / 100
						+ " x 100 = " + healthBonus, textX, textY, paint);
				canvas.drawText("TIME BONUS: " + timeBonus / 10 + " x 10 = "
						+ timeBonus, textX, textY + lineSpacing, paint);
				canvas.drawText("SCORE: " + score, textX, textY + 2
						* lineSpacing, paint);
				canvas.drawBitmap(leftButton, null, leftButtonRect, null);
				canvas.drawBitmap(middleButton, null, middleButtonRect, null);
				canvas.drawBitmap(rightButton, null, rightButtonRect, null);
			}
		}
	}

	/**
	 * Draws the background first, then the timed animation over it.
	 */
	private void drawWithBackground(Canvas canvas) {
		canvas.drawBitmap(backgroundImage, null, screenRect, null);
		drawAnimation(canvas);
	}

	@Override
	public void release() {
		Log.w("closeing Result Borad", "---------------closing result board");
		activity.getHandler().sendEmptyMessage(101);
		// The null and isRecycled checks let release run more than once without recycling a bitmap
		// twice.
		if ((backgroundImage != null) && !backgroundImage.isRecycled()) {
			backgroundImage.recycle();
			backgroundImage = null;
		}
		if ((panelImage != null) && !panelImage.isRecycled()) {
			panelImage.recycle();
			panelImage = null;
		}
		if ((star1Image != null) && !star1Image.isRecycled()) {
			star1Image.recycle();
			star1Image = null;
		}
		if ((star2Image != null) && !star2Image.isRecycled()) {
			star2Image.recycle();
			star2Image = null;
		}
		if ((star3Image != null) && !star3Image.isRecycled()) {
			star3Image.recycle();
			star3Image = null;
		}
		if ((titleImage != null) && !titleImage.isRecycled()) {
			titleImage.recycle();
			titleImage = null;
		}
		if ((failImage != null) && !failImage.isRecycled()) {
			failImage.recycle();
			failImage = null;
		}
		if ((leftButton != null) && !leftButton.isRecycled()) {
			leftButton.recycle();
			leftButton = null;
		}
		// Once the current button image sharing this bitmap has been recycled, this field skips
		// the block and keeps a recycled reference, which is why show also reloads recycled button
		// bitmaps.
		if ((leftButtonNormal != null) && !leftButtonNormal.isRecycled()) {
			leftButtonNormal.recycle();
			leftButtonNormal = null;
		}
		if ((leftButtonPressed != null) && !leftButtonPressed.isRecycled()) {
			leftButtonPressed.recycle();
			leftButtonPressed = null;
		}
		if ((middleButton != null) && !middleButton.isRecycled()) {
			middleButton.recycle();
			middleButton = null;
		}
		if ((middleButtonNormal != null) && !middleButtonNormal.isRecycled()) {
			middleButtonNormal.recycle();
			middleButtonNormal = null;
		}
		if ((middleButtonPressed != null) && !middleButtonPressed.isRecycled()) {
			middleButtonPressed.recycle();
			middleButtonPressed = null;
		}
		if ((rightButton != null) && !rightButton.isRecycled()) {
			rightButton.recycle();
			rightButton = null;
		}
		if ((rightButtonNormal != null) && !rightButtonNormal.isRecycled()) {
			rightButtonNormal.recycle();
			rightButtonNormal = null;
		}
		if ((rightButtonPressed != null) && !rightButtonPressed.isRecycled()) {
			rightButtonPressed.recycle();
			rightButtonPressed = null;
		}
		System.gc();
		visible = false;
		animationDone = false;
	}

	/**
	 * Marks the board visible and picks the failure picture or the won view by the animated flag.
	 * It sends message 100 to the handler whenever shouldShowAd returns false.
	 */
	public void draw(Canvas canvas) {
		visible = true;
		if (animated) {
			if (won) {
				drawWithBackground(canvas);
			} else {
				canvas.drawBitmap(failImage, null, screenRect, null);
			}
		} else {
			if (won) {
				drawResults(canvas);
			} else {
				canvas.drawBitmap(failImage, null, screenRect, null);
			}
		}
		if (!activity.shouldShowAd()) {
			activity.getHandler().sendEmptyMessage(100);
		}
	}

	/**
	 * Acts only once visible. In the won branches a touch down inside a button rectangle marks
	 * that button, and the touch up acts on the marked button wherever the finger lifts.
	 */
	public void onTouch(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (visible) {
			if (animated) {
				if (won) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN: {
						// In animated wins the buttons stay inert until the fade finishes.
						if (animationDone) {
							if (leftButtonRect.contains(x, y)) {
								pressingLeft = true;
								leftButton = leftButtonPressed;
							} else if (middleButtonRect.contains(x, y)) {
								pressingMiddle = true;
								middleButton = middleButtonPressed;
							} else if (rightButtonRect.contains(x, y)) {
								pressingRight = true;
								rightButton = rightButtonPressed;
							}
						}
						break;
					}
					case MotionEvent.ACTION_UP: {
						if (animationDone) {
							// In this animated branch, left returns to the menu, middle calls
							// rateApp and right goes to the story board.
							if (pressingLeft) {
								pressingLeft = false;
								leftButton = leftButtonNormal;
								gameView.goToMenuBoard(this);
							} else if (pressingMiddle) {
								pressingMiddle = false;
								middleButton = middleButtonNormal;
								activity.rateApp();
							} else if (pressingRight) {
								pressingRight = false;
								rightButton = rightButtonNormal;
								gameView.goToStoryBoard(this);
							}
						}
						break;
					}
					}
				} else {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN: {
						if (leftButtonRect.contains(x, y)) {
							pressingLeft = true;
							leftButton = leftButtonPressed;
						} else if (middleButtonRect.contains(x, y)) {
							pressingMiddle = true;
							middleButton = middleButtonPressed;
						} else if (rightButtonRect.contains(x, y)) {
							pressingRight = true;
							rightButton = rightButtonPressed;
						}
						break;
					}
					case MotionEvent.ACTION_UP: {
						// any release on the failure screen returns to the menu
						gameView.goToMenuBoard(this);
						// The pressed flag and image are reset after the menu transition has been
						// requested.
						if (pressingLeft) {
							pressingLeft = false;
							leftButton = leftButtonNormal;
						} else if (pressingMiddle) {
							pressingMiddle = false;
							middleButton = middleButtonNormal;
						} else if (pressingRight) {
							pressingRight = false;
							rightButton = rightButtonNormal;
						}
						break;
					}
					}
				}
			} else {
				// The non-animated branch reacts only to a win, and its right button leads to the
				// endless board rather than the story board.
				if (won) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN: {
						if (leftButtonRect.contains(x, y)) {
							pressingLeft = true;
							leftButton = leftButtonPressed;
						} else if (middleButtonRect.contains(x, y)) {
							pressingMiddle = true;
							middleButton = middleButtonPressed;
						} else if (rightButtonRect.contains(x, y)) {
							pressingRight = true;
							rightButton = rightButtonPressed;
						}
						break;
					}
					case MotionEvent.ACTION_UP: {
						if (pressingLeft) {
							pressingLeft = false;
							leftButton = leftButtonNormal;
							gameView.goToMenuBoard(this);
						} else if (pressingMiddle) {
							pressingMiddle = false;
							middleButton = middleButtonNormal;
							activity.rateApp();
						} else if (pressingRight) {
							pressingRight = false;
							rightButton = rightButtonNormal;
							gameView.goToEndlessBoard(this);
						}
						break;
					}
					}
				}
			}
		}
	}

	/**
	 * Loads only the bitmaps this outcome needs and skips ones already held. It then stores the
	 * result, zeroes the fade and restarts the clock so the animation begins afresh.
	 */
	public void show(boolean won, int score, int healthBonus, int timeBonus) {
		Log.w("open result Board", "-------------- opening result board");
		if (won) {
			// These images are reloaded only when null; release nulls them after recycling.
			if (backgroundImage == null) {
				backgroundImage = loadBitmap(R.drawable.pausemenu_b);
			}
			if (panelImage == null) {
				panelImage = loadBitmap(R.drawable.marble);
			}
			if (star1Image == null) {
				star1Image = loadBitmap(R.drawable.star_alpha_1);
			}
			if (star2Image == null) {
				star2Image = loadBitmap(R.drawable.star_alpha_2);
			}
			if (star3Image == null) {
				star3Image = loadBitmap(R.drawable.star_alpha_3);
			}
			if (titleImage == null) {
				titleImage = loadBitmap(R.drawable.blacktitle);
			}
			// Button bitmaps are also reloaded when recycled, since release can leave such a field
			// recycled but not null.
			if ((leftButtonNormal == null) || leftButtonNormal.isRecycled()) {
				leftButtonNormal = loadBitmap(R.drawable.menu_normal);
			}
			if ((leftButtonPressed == null) || leftButtonPressed.isRecycled()) {
				leftButtonPressed = loadBitmap(R.drawable.menu_pressed);
			}
			if ((middleButtonNormal == null)
					|| middleButtonNormal.isRecycled()) {
				middleButtonNormal = loadBitmap(R.drawable.rate_normal);
			}
			if ((middleButtonPressed == null)
					|| middleButtonPressed.isRecycled()) {
				middleButtonPressed = loadBitmap(R.drawable.rate_pressed);
			}
			if ((rightButtonNormal == null) || rightButtonNormal.isRecycled()) {
				rightButtonNormal = loadBitmap(R.drawable.endless_normal);
			}
			if ((rightButtonPressed == null) || rightButtonPressed.isRecycled()) {
				rightButtonPressed = loadBitmap(R.drawable.endless_pressed);
			}
			// Each show starts with all three buttons in their normal look.
			leftButton = leftButtonNormal;
			middleButton = middleButtonNormal;
			rightButton = rightButtonNormal;
		} else {
			if (failImage == null) {
				failImage = loadBitmap(R.drawable.final_l);
			}
		}
		fadeAlpha = 0;
		startTime = System.currentTimeMillis();
		this.won = won;
		this.score = score;
		this.healthBonus = healthBonus;
		this.timeBonus = timeBonus;
		activity.getHandler().sendEmptyMessage(100);
	}

	@Override
	public boolean isPressed() {
		return false;
	}
}
