/*
 * Runs one round of a scoped shooting game drawn on an Android Canvas. open() takes the next level
 * from a shuffled queue, loads its background and spawn data, places one enemy per type and starts
 * the clock. Each draw() call first advances the game through updateGame() and then paints the
 * board, enemies, scope overlay and HUD. Touches toggle the zoomed scope, hold the aim steady or
 * fire, and accelerometer tilt stored in static fields pans the zoomed board matrix. A round ends
 * when lives reach zero, the timer runs out, or every enemy of the level has been spawned and
 * removed. Progress is then written to GameSettings and ResultBoard takes over drawing and
 * touches.
 */
package com.prilevel.game;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;

import com.prilevel.activity.SniperView;
import com.prilevel.activity.SoundManager;
import com.prilevel.game2.GameSettings;
import com.prilevel.game2.Hitbox;
import com.prilevel.game2.Level;
import com.prilevel.game2.LevelData;
import com.prilevel.game2.TextureLoader;
import com.prilevel.sprite.Ambusher;
import com.prilevel.sprite.CloudSprite;
import com.prilevel.sprite.DeerSprite;
import com.prilevel.sprite.FoxSprite;
import com.prilevel.sprite.HideTarget;
import com.prilevel.sprite.Lurker;
import com.prilevel.sprite.Popper;
import com.prilevel.sprite.RabbitSprite;
import com.prilevel.sprite.Sentinel;
import com.prilevel.debug.VibrateHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Implements Sprite; release() and isPressed() are the overrides marked here, and the owning view
 * drives the board through open(), draw(), onTouch() and release().
 */
public class GameBoard2 implements Sprite {
	// device tilt, written by the orientation listener
	static float tiltX;
	/**
	 * applyTilt reads tiltY relative to aimBaseline and clamps the result to ±1, so only the
	 * change since zooming in moves the view vertically.
	 */
	static float tiltY;
	static float tiltZ;

	public static int STATE_READY = 1;
	public static int STATE_PLAYING = 2;
	public static int STATE_LOST = 3;
	public static int STATE_WON = 4;
	public static int STATE_OVER = 5;
	/**
	 * Static, so it is shared by every instance; -1 matches none of the states, so draw() and
	 * onTouch() do nothing until resetRound() sets STATE_PLAYING.
	 */
	public static int gameState = -1;

	/**
	 * inScaled is false, so level backgrounds are decoded at their resource pixel size without
	 * density scaling; boardRect stretches them to the screen.
	 */
	private BitmapFactory.Options decodeOptions;
	private SniperView gameView;
	private Resources resources;
	public Random random;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Screen size divided by the layout size the rect constants are written in; every layout field
	 * below is multiplied by these once during initialize().
	 */
	private float scaleX;
	private float scaleY;
	/**
	 * The smaller of scaleX and scaleY, used for sizes that must keep their proportions: the
	 * vignette square, fonts, tilt speed and hit text.
	 */
	private float scale;
	private boolean unscaled;
	/**
	 * Whole-screen rectangle the level bitmap is stretched into, both scoped and unscoped.
	 */
	private RectF boardRect;
	private Bitmap boardBitmap;
	/**
	 * Square of side vignetteSize centred on the screen; drawScene paints everything outside it
	 * black, and vignetteRect is the same square grown by one pixel on the right and bottom for
	 * the scope bitmap.
	 */
	private RectF zoomRect;
	private RectF vignetteRect;
	private Context context;
	/**
	 * Side of the scope square in layout units; zoomInit multiplies it by scale once.
	 */
	private float vignetteSize = 476;

	// ----touchMoveSupport-----//
	private Matrix boardMatrix = new Matrix();
	/**
	 * boardMatrix magnifies and pans the level while scoped, shakeMatrix offsets the overlay
	 * during recoil, curtainMatrix slides the curtain icon, and bulletMatrix spins the ejected
	 * bullet icon.
	 */
	private Matrix shakeMatrix = new Matrix();
	private Matrix curtainMatrix = new Matrix();
	private Matrix bulletMatrix = new Matrix();

	private Camera camera;
	/**
	 * True between zoomTo() and unzoom(); it selects both the touch branch and the draw path.
	 */
	private boolean scoped = false;
	/**
	 * Set by fireShot and cleared by shakeView after its fifth step; firing is refused while it is
	 * true.
	 */
	private boolean recoiling = false;
	private boolean holding = false;
	/**
	 * tiltY captured at zoom time minus 0.2; applyTilt subtracts it from the live tiltY.
	 */
	private float aimBaseline;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private SensorEventListener sensorListener;
	/**
	 * Limits for the translation part of boardMatrix, filled by computeScrollBounds and enforced
	 * in clampPan.
	 */
	private float maxTransX;
	private float minTransX;
	private float maxTransY;
	private float minTransY;
	/**
	 * Screen pixels per unit of tilt per millisecond before speedScale; multiplied by scale in
	 * initialize().
	 */
	private float movementFactor = 0.06f;
	// pointer ids holding the hold area and the fire button (-1 = none)
	private int holdPointerId = -1;
	/**
	 * firePointerId stays set while a finger rests on the fire button, and drawOverlay will not
	 * restore canFire until it is back to -1.
	 */
	private int firePointerId = -1;
	// hud buttons and touch regions (screen coords)
	private RectF fireButton = new RectF(623, 273, 810, 490); // control button
																// A
	private RectF reloadButton = new RectF(705, 336, 810, 490); // control
																// button B
	private RectF leftPanel = new RectF(-10, 207, 187, 490); // controler frame
	private RectF holdIcon = new RectF(-10, 336, 93, 490); // hold icon
	private RectF topBar = new RectF(0, 0, 800, 60); // horizontal banner
	private RectF curtainRect = new RectF(86, 212, 109, 326); // curtain
	/**
	 * Touch region that starts a hold; holdIcon is only the picture drawn when a hold is
	 * available.
	 */
	private RectF holdArea = new RectF(0, 283, 140, 480); // hold area

	/**
	 * Resting place of the bullet icon; bulletDrawRect is this rect moved by the current bullet
	 * offsets.
	 */
	private RectF bulletRect = new RectF(710, 267, 746, 310); // bullet icon
	private RectF bulletDrawRect = new RectF(); // bullet icon during
												// animation
	private RectF hitCounterRect = new RectF(392, 30, 420, 40);
	/**
	 * scoreRect is scaled with the other rectangles; the score text itself is placed by scoreX and
	 * scoreY.
	 */
	private RectF scoreRect = new RectF(705, 36, 774, 40); // scoreRect

	private RectF shootableRect = new RectF(58, 160, 710, 298);
	private RectF targetRectA = new RectF(513, 351, 575, 418);
	private RectF targetRectB = new RectF(103, 39, 216, 161);
	private RectF targetRectC = new RectF(390, 331, 492, 439);

	// banner drops
	private RectF titleRect = new RectF(185, 64, 615, 129);
	/**
	 * Banner rectangles drawn by drawBanner for hit results 3, 2 and 4 respectively.
	 */
	private RectF bannerThree = new RectF(458, 112, 751, 145);
	private RectF bannerTwo = new RectF(458, 156, 723, 188);
	private RectF bannerFour = new RectF(458, 194, 689, 221);

	/**
	 * Right edge for the seconds digits: drawTimer subtracts their measured width, so the colon
	 * starts at timerX.
	 */
	private float timerX = 404;
	private float timerY = 10;
	/**
	 * Horizontal centre of the score text; drawScore subtracts half the measured width.
	 */
	private float scoreX = 720;
	private float scoreY = 18;

	/**
	 * Offsets and velocities of the ejected bullet icon in screen pixels per frame; each frame
	 * bulletAccel is added to bulletVelY before the offsets move.
	 */
	private float bulletOffsetY = 0.0f;
	private float bulletOffsetX = 0.0f;
	private float bulletVelX = -2f;
	private float bulletVelY = -15f;
	private float bulletAccel = 1;
	private float bulletRotation = 0;

	/**
	 * One flag per spawn point id; levels must have at most 50 spawn points, since spawnEnemyAt
	 * and loadLevel index this array directly.
	 */
	private boolean[] positionOccupied = new boolean[50];

	/**
	 * Chance that one roll in checkEnemyShots costs a life while targets are exposed; chosen from
	 * hitChances in loadLevel.
	 */
	private float hitChance;

	private int lives = 5;
	// life icons
	private float iconStartX = 11f;
	private float iconStartY = 22f;
	private float iconWidth = 22f;
	private float iconHeight = 18f;
	private float iconGap = 6f;

	/**
	 * Moved forward by resumeTimer so that paused time is not counted against levelTimeLimit.
	 */
	private long startTime;
	// score
	private int score;
	/**
	 * Incremented by addHitScore, once per scoring hit.
	 */
	private int shotCount;

	private float hitTextSize = 57.77f;
	private float hitTextX = 27f;
	private float hitTextY = 88f;

	// paints
	private Paint timerPaint = new Paint();

	private Paint scorePaint = new Paint();

	private Paint hitTextPaint = new Paint();
	/**
	 * Height from the top of the font to the baseline plus leading; added to timerY and scoreY so
	 * those fields can be given as top edges.
	 */
	private int fontHeight;
	private float fontSize = 24f;;
	/**
	 * Cached so drawTimer can redraw the same time while the win delay runs.
	 */
	private long secondsLeft;
	private long centiseconds;
	/**
	 * Time left at the moment the level was cleared; updateWinTimer turns it into the time bonus.
	 */
	private long remainingTime;
	private Typeface typeface;
	/**
	 * Scratch arrays for getTextWidths, one entry per character, so the text may be up to ten
	 * characters long.
	 */
	private float[] textWidths = new float[10];
	private float[] scoreWidths = new float[10];

	private Paint filterPaint = new Paint();
	private Paint resultPaint = new Paint();
	private Paint bannerPaint = new Paint();
	/**
	 * Alpha of the current hit banner; drawBanner lowers it by 5 a frame, so a banner fades over
	 * 51 frames.
	 */
	private int bannerAlpha = 255;
	private ResultBoard resultBoard;

	/**
	 * First spawn point index of each enemy type block in the level; typeOccupied marks which
	 * blocks have a live enemy and is rebuilt by spawnEnemies.
	 */
	private int[] typeStarts;
	private boolean typeOccupied[];

	private Level level;
	/**
	 * Spawn points of the current level; each Hitbox gives a type and the x, y, width and height
	 * passed to the sprite.
	 */
	private Hitbox[] spawnPoints;

	private int totalLocations;

	/**
	 * Live enemies kept in ascending order of bottom edge, so sprites lower on the board are drawn
	 * later and on top.
	 */
	public ArrayList enemies = new ArrayList();

	/**
	 * Enemies created since loadLevel; the level is clear once this equals totalEnemies and
	 * aliveCount is zero.
	 */
	private int spawnedCount;

	/**
	 * Besides logging, this flag guards the second-pointer position lookup when unscoped and the
	 * random hit roll in checkEnemyShots, so setting it false changes gameplay.
	 */
	private boolean mDebugLog = true;

	/**
	 * Time of the last shot; drawOverlay restores canFire 1000 ms later once no finger is on the
	 * fire button.
	 */
	private long lastFireTime;
	/**
	 * Parsed from Build.VERSION.SDK; 5 and above uses the multi-touch handler, lower levels the
	 * single-touch one.
	 */
	private int apiLevel;
	/**
	 * Spawn point id of the enemy removed most recently; spawnEnemies steps over it so a new enemy
	 * does not appear where one just vanished.
	 */
	private int lastFreedPosition = -1;
	private boolean canFire = true;
	/**
	 * True when a hold may start; engageHold clears it and updateCurtain sets it again once the
	 * curtain has slid back to zero.
	 */
	private boolean aimReady = true;
	/**
	 * Curtain travel per millisecond, set so the full scrollRange takes 6000 ms.
	 */
	private float scrollSpeed;
	private float scrollRange = 120;

	private float scrollOffset = 0;

	/**
	 * Position in the five-step recoil shake, 0 to 4.
	 */
	private int shakeStep = 0;

	private String label = new String();
	boolean bulletActive = false;
	private int totalEnemies;
	private int combo;

	/**
	 * Board coordinates under the screen centre, recomputed by clampPan and passed to each enemy's
	 * hitTest.
	 */
	private float aimX;
	private float aimY;
	private int levelIndex;

	/**
	 * Eight chances matched against the seven thresholds in loadLevel; the last entry applies from
	 * 19 cleared levels on.
	 */
	private float[] hitChances = { 0.3f, 0.32f, 0.34f, 0.36f, 0.38f, 0.40f,
			0.42f, 0.44f, };

	// time limit per level, three difficulties for each
	private long[] levelTimeLimits = { 160000, 140000, 120000, 160000, 140000,
			120000, 160000, 140000, 120000, 160000, 140000, 120000, 160000,
			140000, 120000, 160000, 140000, 120000, 160000, 140000, 120000,
			160000, 140000, 120000, 160000, 140000, 120000, 160000, 140000,
			120000, 160000, 140000, 120000, 160000, 140000, 120000, 160000,
			140000, 120000, 160000, 140000, 120000, 160000, 140000, 120000 };

	/**
	 * Multiplier for tilt panning: 1 while holding, 3 otherwise, so a hold slows the view to a
	 * third.
	 */
	private float speedScale;

	/**
	 * 0, 1 or 2, from GameSettings.endlessEndCounter in loadLevel.
	 */
	private int difficultyLevel;

	/**
	 * Same layout as levelTimeLimits; the chosen value is the length in ms of the first window of
	 * each enemy attack cycle in checkEnemyShots.
	 */
	private int[] spawnIntervals = { 6500, 6000, 5600, 6500, 6000, 5600, 6500,
			6000, 5600, 6500, 6000, 5600, 6500, 6000, 5600, 6500, 6000, 5600,
			6500, 6000, 5600, 6500, 6000, 5600, 6500, 6000, 5600, 6500, 6000,
			5600, 6500, 6000, 5600, 6500, 6000, 5600, 6500, 6000, 5600, 6500,
			6000, 5600, 6500, 6000, 5600 };

	private int spawnInterval;

	/**
	 * Guards showResult so the result board is shown only once per round even though finishRound
	 * may be reached on several frames.
	 */
	private boolean resultShown = false;

	/**
	 * Frames in which a qualifying type 7 enemy was seen; a hit roll is made only when it reaches
	 * 12.
	 */
	private int shootCounter = 0;

	/**
	 * Frames counted since the level was cleared; the win is awarded at 100.
	 */
	private int winFrames = 0;

	private boolean winPending = false;

	private int timeBonus;

	/**
	 * Frame timestamps; their difference drives tilt panning and the curtain, and applyTilt skips
	 * frames more than 100 ms apart.
	 */
	private long frameTime;

	private long previousFrameTime;

	private int spareCounter = 0;

	private boolean musicPlayed = false;

	private VibrateHelper vibrator;

	/**
	 * Start of the current enemy attack cycle used by checkEnemyShots.
	 */
	private long lastHitCheckTime;

	/**
	 * Incremented for each spawned enemy and decremented as removed ones leave the list.
	 */
	private int aliveCount;

	/**
	 * Enemies in state 3 with motion 0, counted afresh by removeDeadEnemies every update; a
	 * non-zero count allows the general hit roll.
	 */
	private int activeTargets;

	private boolean flashOn = false;

	/**
	 * Alpha of the red damage overlay; it drops by 5 a frame from 200, so one flash lasts about 40
	 * frames.
	 */
	private int hitFlashTimer = 200;

	/**
	 * Set by checkEnemyShots when a life is lost and consumed by the next draw, which starts the
	 * damage flash.
	 */
	private boolean shotThisFrame = false;

	private long pauseOffset;

	private int healthBonus;

	/**
	 * Result of the last shot: -1 for a miss, otherwise the value hitTest returned; 2, 3 and 4
	 * pick the banner to fade in.
	 */
	private int hitType;

	/**
	 * Alpha of the combo text, lowered by 8 a frame, so it disappears after 32 frames.
	 */
	private int hitTextAlpha = 255;

	private boolean hitTextVisible = false;

	// shake
	private float shakeAX1 = 5;
	private float shakeAY1 = -10;
	private float shakeAX2 = -18;
	private float shakeAY2 = 14;
	private float shakeAX3 = 15;
	private float shakeAY3 = -13;
	private float shakeAX4 = -13;
	private float shakeAY4 = -10;

	/**
	 * Shuffled queue of level indices 0 to 14, refilled when empty; freeSlots and chosenSlots are
	 * scratch lists reused by spawnEnemies.
	 */
	private ArrayList levelOrder = new ArrayList();
	private ArrayList freeSlots = new ArrayList();
	private ArrayList chosenSlots = new ArrayList();

	/**
	 * Clears the hold state directly without releaseHold, so the background music volume is left
	 * untouched.
	 */
	private void resetHold() {
		holding = false;
		aimReady = true;
		scrollOffset = 0;
	}

	/**
	 * Called on every playing frame; musicPlayed limits it to one start until release() clears the
	 * flag.
	 */
	private void startMusic() {
		if ((!musicPlayed) && (GameSettings.isMusicOn())) {
			musicPlayed = true;
			SoundManager.playMusic(context, 2131099658, 0.4f);
			Log.w("play background music", "play background music");
		}
	}

	/**
	 * Scales every layout rectangle in place; initialize calls it exactly once.
	 */
	private void scaleAllRects() {

		scaleRect(fireButton);
		scaleRect(reloadButton);
		scaleRect(leftPanel);
		scaleRect(holdIcon);
		scaleRect(topBar);
		scaleRect(curtainRect);
		scaleRect(holdArea);
		scaleRect(bulletRect);
		scaleRect(hitCounterRect);
		scaleRect(scoreRect);
		scaleRect(shootableRect);
		scaleRect(targetRectA);
		scaleRect(targetRectB);
		scaleRect(targetRectC);
		scaleRect(titleRect);
		scaleRect(bannerThree);
		scaleRect(bannerTwo);
		scaleRect(bannerFour);
	}

	/**
	 * Bounds for the translation of boardMatrix; with scaleX 1.5 the horizontal range is about
	 * -2967.3 to 240.
	 */
	private void computeScrollBounds() {
		maxTransX = 160 * scaleX;
		minTransX = -1978.1819f * scaleX;
		maxTransY = 0 * scaleY;
		minTransY = -1085.909f * scaleY;
	}

	/**
	 * Same motion as drawBullet without drawing, used on unscoped frames so an ejected bullet
	 * keeps falling and finishes while the scope is off.
	 */
	private void updateBullet() {
		bulletVelY += bulletAccel;
		bulletOffsetX += bulletVelX;
		bulletOffsetY += bulletVelY;
		bulletMatrix.setTranslate(bulletOffsetX, bulletOffsetY);
		bulletMatrix.mapRect(bulletDrawRect, bulletRect);
		bulletMatrix.reset();
		bulletCenterX = (bulletDrawRect.left + bulletDrawRect.right) / 2;
		bulletCenterY = (bulletDrawRect.top + bulletDrawRect.bottom) / 2;
		bulletMatrix.setRotate(bulletRotation, bulletCenterX, bulletCenterY);
		bulletRotation += 30;
		if (bulletRotation > 360) {
			bulletRotation = 0;
		}
		// Once the icon has fallen below the screen the animation ends and the offsets return to
		// zero; fireShot sets fresh velocities for the next shot.
		if (bulletDrawRect.top > screenHeight) {
			bulletActive = false;
			Log.w("drawBulletAnimation", "drawBulletAnimation over");
			bulletVelX = -2f;
			bulletVelY = -15f;
			bulletOffsetY = 0;
			bulletOffsetX = 0;
		}
	}

	/**
	 * Gives each enemy one status step per update; removeDeadEnemies then reads the states it
	 * produced.
	 */
	private void updateEnemies() {
		if (!enemies.isEmpty()) {
			for (int i = 0; i < enemies.size(); i++) {
				((com.prilevel.sprite.Sprite) enemies.get(i)).changeStatus();

			}
		}
	}

	/**
	 * Runs on every update while the level is clear. The first call snapshots the time left, and
	 * after 100 calls the bonus is added, for example 3 lives and 45678 ms left give 300 + 450 =
	 * 750 points.
	 */
	private void updateWinTimer() {
		if (!winPending) {
			remainingTime = levelTimeLimit
					- (System.currentTimeMillis() - startTime);
			winPending = true;
			Log.w("win", "win");
		}
		winFrames++;
		if (winFrames >= 100) {
			winFrames = 0;
			winPending = false;
			if (gameState == STATE_PLAYING) {
				healthBonus = lives * 100;
				timeBonus = ((int) (remainingTime / 1000L)) * 10;
				score += healthBonus + timeBonus;
				// A higher endless counter raises difficulty and hitChance in the next loadLevel.
				GameSettings
						.setEndlessEndCounter(GameSettings
								.getEndlessEndCounter() + 1);

				GameSettings.setEndlessScore(score);
				GameSettings.setEndlessStatus(true);
				GameSettings.setEndlessLevel(levelIndex);
				gameState = STATE_WON;
				if (!resultShown) {
					showResult();
					resultShown = true;
				}
			}
		}
	}

	/**
	 * The camera matrix for a z shift of -400 scales around the origin; preTranslate moves the
	 * touched point to the origin first and postTranslate moves it to the screen centre, so the
	 * touched point ends up centred and magnified.
	 */
	private void zoomTo(float x, float y) {
		camera.save();
		camera.translate(0, 0, -400);
		camera.getMatrix(boardMatrix);
		camera.restore();
		boardMatrix.preTranslate(-x, -y);
		boardMatrix.postTranslate(screenWidth / 2, screenHeight / 2);
		scoped = true;
		// With this baseline the vertical tilt input is 0.2 right after zooming, even if the
		// device is held still.
		aimBaseline = tiltY + -0.2f;
	}

	private void scaleRect(RectF rect) {
		rect.left *= scaleX;
		rect.top *= scaleY;
		rect.right *= scaleX;
		rect.bottom *= scaleY;
	}

	private long levelTimeLimit;

	/**
	 * For an 800 x 480 screen with scale 1 the square runs from (162, 2) to (638, 478).
	 */
	private void zoomInit() {
		vignetteSize *= scale;
		zoomRect = new RectF();
		vignetteRect = new RectF();
		zoomRect.left = (screenWidth - vignetteSize) / 2;
		zoomRect.top = (screenHeight - vignetteSize) / 2;
		zoomRect.right = screenWidth + vignetteSize;
		zoomRect.right /= 2;
		zoomRect.bottom = screenHeight + vignetteSize;
		zoomRect.bottom /= 2;
		vignetteRect.left = zoomRect.left;
		vignetteRect.top = zoomRect.top;
		vignetteRect.right = zoomRect.right + 1;
		vignetteRect.bottom = zoomRect.bottom + 1;
	}

	/**
	 * Called once per scoped frame while recoiling; the fifth call resets the matrix and clears
	 * recoiling, which allows the next shot.
	 */
	private void shakeView() {
		if (shakeStep == 0) {
			shakeStep = 1;
			shakeMatrix.postTranslate(shakeAX1, shakeAY1);
		} else if (shakeStep == 1) {
			shakeStep = 2;
			shakeMatrix.postTranslate(shakeAX2, shakeAY2);
		} else if (shakeStep == 2) {
			shakeStep = 3;
			shakeMatrix.postTranslate(shakeAX3, shakeAY3);
		} else if (shakeStep == 3) {
			shakeStep = 4;
			shakeMatrix.postTranslate(shakeAX4, shakeAY4);
		} else {
			shakeStep = 0;
			shakeMatrix.reset();
			recoiling = false;
		}
	}

	/**
	 * Pans the magnified board by a screen-space delta and recomputes the aim point. The delta is
	 * divided by the current scale so it moves the board by that many screen pixels, and the
	 * 0.000001 test avoids dividing by zero.
	 */
	private void clampPan(float dx, float dy) {
		float[] values = new float[9];
		boardMatrix.getValues(values);
		float currentScale = values[Matrix.MSCALE_X];
		if (values[Matrix.MSCALE_X] > 0.000001) {
			dx /= currentScale;
			dy /= currentScale;
		}
		boardMatrix.preTranslate(-dx, -dy);
		boardMatrix.getValues(values);
		// Clamping the translation keeps the magnified board inside the limits from
		// computeScrollBounds.
		if (values[Matrix.MTRANS_X] > maxTransX) {
			values[Matrix.MTRANS_X] = maxTransX;
		} else if (values[Matrix.MTRANS_X] < minTransX) {
			values[Matrix.MTRANS_X] = minTransX;
		}
		if (values[Matrix.MTRANS_Y] > maxTransY) {
			values[Matrix.MTRANS_Y] = maxTransY;
		} else if (values[Matrix.MTRANS_Y] < minTransY) {
			values[Matrix.MTRANS_Y] = minTransY;
		}

		boardMatrix.setValues(values);
		float currentTranX = values[Matrix.MTRANS_X];
		float currentTranY = values[Matrix.MTRANS_Y];

		// The aim point is the board coordinate under the screen centre, (centre - translation) /
		// scale; with scale 2, a translation of -300 and width 800 it is (400 + 300) / 2 = 350.
		aimX = (currentTranX - screenWidth / 2) * -1;
		aimX = aimX / values[Matrix.MSCALE_X];
		aimY = (currentTranY - screenHeight / 2) * -1;
		aimY = aimY / values[Matrix.MSCALE_X];
	}

	/**
	 * Fades a red overlay whose alpha is hitFlashTimer; when the fade ends with no lives left the
	 * round is finished, so a loss is only shown after the last flash.
	 */
	private void drawDamageFlash(Canvas canvas) {
		hitFlashTimer -= 5;
		if (hitFlashTimer < 0) {
			hitFlashTimer = 200;
			flashOn = false;
			if (lives <= 0) {
				finishRound();
			}
		} else {
			canvas.drawColor(Color.argb(hitFlashTimer, 0xA0, 0x0D, 0));
		}
	}

	/**
	 * Creates the sprite for one spawn point from its type and inserts it into enemies in draw
	 * order. Type 0 picks one of three kinds with about equal chance, types 4 to 8 each map to one
	 * class, and every other type becomes a HideTarget.
	 */
	private void spawnEnemyAt(int spawnId) {
		com.prilevel.sprite.Sprite enemy = null;
		// The spawn id is passed to each constructor, and removeDeadEnemies and spawnEnemies read
		// getId() back as a position index.
		Log.w("positonId", spawnId + "");
		int typeId = spawnPoints[spawnId].type;
		if (typeId == 0) {
			float typeRandom = random.nextFloat();
			if (typeRandom < 0.33) {
				enemy = new RabbitSprite(1, spawnId, spawnPoints[spawnId].x,
						spawnPoints[spawnId].y, spawnPoints[spawnId].width,
						spawnPoints[spawnId].height, this);
			} else if (typeRandom < 0.66) {
				enemy = new FoxSprite(2, spawnId, spawnPoints[spawnId].x,
						spawnPoints[spawnId].y, spawnPoints[spawnId].width,
						spawnPoints[spawnId].height, this);
			} else {
				enemy = new DeerSprite(3, spawnId, spawnPoints[spawnId].x,
						spawnPoints[spawnId].y, spawnPoints[spawnId].width,
						spawnPoints[spawnId].height, this);
			}
		} else if (typeId == 4) {
			enemy = new CloudSprite(4, spawnId, spawnPoints[spawnId].x,
					spawnPoints[spawnId].y, spawnPoints[spawnId].width,
					spawnPoints[spawnId].height, scale, this);
		} else if (typeId == 5) {
			enemy = new Lurker(5, spawnId, spawnPoints[spawnId].x,
					spawnPoints[spawnId].y, spawnPoints[spawnId].width,
					spawnPoints[spawnId].height, this);
		} else if (typeId == 6) {
			enemy = new Ambusher(6, spawnId, spawnPoints[spawnId].x,
					spawnPoints[spawnId].y, spawnPoints[spawnId].width,
					spawnPoints[spawnId].height, this);
		} else if (typeId == 7) {
			enemy = new Sentinel(7, spawnId, spawnPoints[spawnId].x,
					spawnPoints[spawnId].y, spawnPoints[spawnId].width,
					spawnPoints[spawnId].height, this);
		} else if (typeId == 8) {
			enemy = new Popper(8, spawnId, spawnPoints[spawnId].x,
					spawnPoints[spawnId].y, spawnPoints[spawnId].width,
					spawnPoints[spawnId].height, this);
		} else {
			enemy = new HideTarget(9, spawnId, spawnPoints[spawnId].x,
					spawnPoints[spawnId].y, spawnPoints[spawnId].width,
					spawnPoints[spawnId].height, this);
		}
		// keep enemies ordered by their bottom edge for drawing
		if (enemies.isEmpty()) {
			enemies.add(enemy);
		} else {
			int i = 0;
			// Inserts before the first enemy whose bottom edge lies below the new one, so equal
			// bottoms go after existing ones; bottoms 100 and 200 with a new bottom of 150 give
			// index 1.
			while (i < enemies.size()) {
				float pointY = spawnPoints[spawnId].y;
				float pointHeight = spawnPoints[spawnId].height;
				if (!(pointY + pointHeight < ((com.prilevel.sprite.Sprite) enemies
						.get(i)).getBottom())) {
					i++;
				} else {
					enemies.add(i, enemy);
					break;
				}
			}
			// Only true when the loop ran past the end without inserting, because an insert makes
			// the list longer than i.
			if (i == enemies.size()) {
				enemies.add(enemy);
			}
		}
		aliveCount++;
		positionOccupied[spawnId] = true;
		spawnedCount++;
	}

	/**
	 * The context must be an Activity, since it is cast for the display and the sensor service;
	 * the tilt listener is created here but only registered in open().
	 */
	public GameBoard2(int screenWidth, int screenHeight, float scaleX,
			float scaleY, Context context, SniperView gameView) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.context = context;
		this.gameView = gameView;
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		sensorManager = (SensorManager) ((Activity) this.context)
				.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorListener = new DeviceOrientationListener(this, display);

		initialize();
		resultBoard = new ResultBoard(screenWidth, screenHeight, scaleX,
				scaleY, context, gameView, false);
	}

	private void initialize() {
		// initialize all parameters
		resources = context.getResources();
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inScaled = false;
		// Taken before the near-1 snapping below, so scale keeps the raw value.
		scale = scaleX < scaleY ? scaleX : scaleY;
		unscaled = false;
		boolean xOne = false;
		boolean yOne = false;
		// Values within 0.00001 of 1 are snapped to exactly 1.
		if (scaleX > 0.99999 && scaleX < 1.00001) {
			scaleX = 1f;
			xOne = true;
		}
		if (scaleY > 0.99999 && scaleY < 1.00001) {
			scaleY = 1f;
			yOne = true;
		}
		if (xOne && yOne) {
			unscaled = true;
		}
		random = new Random(System.currentTimeMillis());
		boardRect = new RectF(0, 0, screenWidth, screenHeight);
		scaleAllRects();
		zoomInit();
		camera = new Camera();
		computeScrollBounds();
		scaleSpeed();
		scaleHud();
		// initialize paints
		fontSize *= scale;
		timerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/amerh.ttf");
		timerPaint.setTypeface(typeface);
		timerPaint.setTextSize(fontSize);
		scorePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		scorePaint.setTypeface(typeface);
		scorePaint.setTextSize(fontSize * 0.8f);
		scorePaint.setColor(Color.rgb(102, 24, 0));
		Paint.FontMetrics fm = timerPaint.getFontMetrics();
		// fm.top is negative, so leading minus top gives the distance from the top of the text to
		// its baseline plus leading.
		fontHeight = (int) (Math.ceil(fm.leading - fm.top));
		timerX *= scaleX;
		timerY *= scaleY;
		timerY += fontHeight;
		Log.w("mFontHeight-------------,", fontHeight + "");
		scoreX *= scaleX;
		scoreY *= scaleY;
		scoreY += fontHeight;
		filterPaint.setFilterBitmap(true);
		vibrator = new VibrateHelper(context);
		movementFactor *= scale;
		hitTextSize *= scale;
		hitTextX *= scaleX;
		hitTextY *= scaleY;
		hitTextPaint.setTypeface(typeface);
		hitTextPaint.setTextSize(hitTextSize);
		hitTextPaint.setColor(Color.WHITE);
		scaleShake();

		// Build.VERSION.SDK is a string, so it is parsed for the API check in onTouch.
		apiLevel = Integer.parseInt(Build.VERSION.SDK);

		Log.w("API_LEVEL", apiLevel + "");
	}

	private void scaleHud() {
		iconStartX *= scaleX;
		iconStartY *= scaleY;
		iconWidth *= scaleX;
		iconHeight *= scaleY;
		iconGap *= scaleX;
	}

	private void scaleShake() {
		shakeAX1 *= scaleX;
		shakeAX2 *= scaleX;
		shakeAX3 *= scaleX;
		shakeAX4 *= scaleX;
		shakeAY1 *= scaleY;
		shakeAY2 *= scaleY;
		shakeAY3 *= scaleY;
		shakeAY4 *= scaleY;
	}

	/**
	 * Refills the board once at most one enemy is alive. With more enemies remaining than types it
	 * adds types-1 or types for five or fewer types, otherwise types-2 to types; 4 types and 10
	 * remaining give 3 or 4. Otherwise it adds all that remain.
	 */
	private void spawnNextWave() {
		if (aliveCount == 0 && totalEnemies <= spawnedCount) {
			// the level is clear: checkLevelClear counts its updates
		} else if (aliveCount <= 1) {
			int toSpawn;
			if (totalEnemies - spawnedCount > typeStarts.length) {
				if (typeStarts.length <= 5) {
					toSpawn = typeStarts.length - 1 + random.nextInt(2);
				} else {
					toSpawn = typeStarts.length - 2 + random.nextInt(3);
				}
			} else {
				toSpawn = totalEnemies - spawnedCount;
			}
			if (toSpawn != 0) {
				spawnEnemies(toSpawn);
				Log.w("createdEnemies", "-------" + spawnedCount);
			}
		}
	}

	/**
	 * Starts the recoil and cooldown, launches the bullet icon with a random velocity (x in (-4,
	 * -1], y in (-17, -11]), and tests the aim point against enemies from the front.
	 */
	private void fireShot() {
		recoiling = true;
		lastFireTime = System.currentTimeMillis();
		canFire = false;
		bulletActive = true;
		bulletOffsetX = 0;
		bulletOffsetY = 0;
		bulletVelX = -1;
		bulletVelX -= 3 * random.nextFloat();
		bulletVelY = -11;
		bulletVelY += -6 * random.nextFloat();
		hitType = -1;
		SoundManager.queueSound(10);

		if (!enemies.isEmpty()) {
			// Walks from the end of the list, where the lowest sprites that are drawn on top sit,
			// so the visible front target is tested first.
			for (int i = enemies.size() - 1; i >= 0; i--) {
				int hit = ((com.prilevel.sprite.Sprite) enemies.get(i)).hitTest(
						aimX, aimY);
				if (hit != -1) {
					hitType = hit;
					if (hitType == 3) {
						addHitScore(3);
						combo++;
						hitTextVisible = true;
						bannerAlpha = 255;
						break;
					} else if (hitType == 2) {
						addHitScore(2);
						combo++;
						hitTextVisible = true;
						bannerAlpha = 255;
						break;
					} else if (hitType == 4) {
						addHitScore(4);
						combo++;
						hitTextVisible = true;
						bannerAlpha = 255;
						break;
					} else {
						combo = 0;
					}
				}
			}
			// A shot that hits nothing resets the combo.
			if (hitType == -1) {
				combo = 0;
			}

		}
	}

	/**
	 * Clears the stored endless run and records its score; a round already won keeps STATE_WON,
	 * and anything else becomes a loss.
	 */
	private void finishRound() {
		GameSettings.setEndlessEndCounter(0);
		GameSettings.setEndlessScore(0);
		GameSettings.setEndlessStatus(false);
		GameSettings.setEndlessLevel(0);
		GameSettings.recordEndlessScore(score);
		if (gameState != STATE_WON) {
			gameState = STATE_LOST;
		}
		if (!resultShown) {
			showResult();
			resultShown = true;
		}
	}

	/**
	 * Pans the scoped view from the latest tilt. Frames more than 100 ms apart, such as after a
	 * pause, are skipped to avoid a jump.
	 */
	private void applyTilt() {
		if (scoped) {
			long deltaTime = frameTime - previousFrameTime;
			if (deltaTime > 100) {
				return;
			}
			if (holding) {
				speedScale = 1;
			} else {
				speedScale = 3;
			}
			float maxTilt = 1.4f;
			float localTiltX = tiltX > maxTilt ? maxTilt : tiltX < -maxTilt ? -maxTilt
					: tiltX;
			float localTiltY = tiltY - aimBaseline;
			localTiltY = localTiltY > 1f ? 1f : localTiltY < -1f ? -1f
					: localTiltY;
			// Not holding, with tiltX 2.0 clamped to 1.4, a 16 ms frame and movementFactor 0.06
			// give 1.4 * 3 * 16 * 0.06 = 4.032 pixels horizontally.
			clampPan(localTiltX * speedScale * deltaTime * movementFactor,
					localTiltY * speedScale * deltaTime * movementFactor * 0.8f);
		}
	}

	/**
	 * Ends a hold early or when the curtain reaches its limit; aimReady stays false until
	 * updateCurtain has slid the curtain back.
	 */
	private void releaseHold() {
		Log.w("hold off", "hold off");
		holding = false;
		holdPointerId = -1;
		SoundManager.restoreBgmVolume();
	}

	private void engageHold() {
		Log.w("hold on", "holdon");
		aimReady = false;
		holding = true;
		SoundManager.duckBgmVolume();
	}

	/**
	 * At scaleY 1 this gives 120 / 6000 = 0.02 layout pixels per ms.
	 */
	private void scaleSpeed() {
		scrollRange *= scaleY;
		scrollSpeed = scrollRange / 6000f;
	}

	/**
	 * Frees the level bitmap, the result board and the sensor listener and stops the music;
	 * showResult calls it as the round ends, and musicPlayed is cleared so the next round starts
	 * music again.
	 */
	@Override
	public void release() {
		Log.w("closeGameBoard", "----------------------closeing GameBoard");
		if (boardBitmap != null && !boardBitmap.isRecycled()) {
			boardBitmap.recycle();
			boardBitmap = null;
		}
		resultBoard.release();
		System.gc();
		sensorManager.unregisterListener(sensorListener, accelerometer);
		SoundManager.stopBgm();
		musicPlayed = false;
	}

	/**
	 * While playing, touches go to the gameplay handlers; after a win they go to the result board,
	 * and after a loss any finger lift returns to the menu. In STATE_OVER, between losing the last
	 * life and the end of the flash, touches are ignored.
	 */
	public void onTouch(MotionEvent event) {
		if (gameState != STATE_OVER) {
			if (gameState == STATE_PLAYING) {
				if (apiLevel >= 5) {
					handleTouch(event);
				} else {
					handleTouchSimple(event);
				}
			} else if (gameState == STATE_WON) {
				resultBoard.onTouch(event);

			} else if (gameState == STATE_LOST) {

				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_UP: {

					gameView.goToMenuBoard(resultBoard);
					break;
				}
				default:
					break;
				}
			}
		}
	}

	private float touchX;
	private float touchY;
	private float bulletCenterX;
	private float bulletCenterY;

	/**
	 * Multi-touch handler. When scoped, a press in the hold area starts a hold, a press on the
	 * fire button fires, and any other press leaves the scope. When unscoped, a press zooms in on
	 * the touched point.
	 */
	public void handleTouch(MotionEvent event) {
		if (scoped) {
			int action = event.getAction();
			int code = action & MotionEvent.ACTION_MASK;
			switch (code) {
			case MotionEvent.ACTION_DOWN: {
				Log.w("touchEvent", "action down");
				touchX = event.getX();
				touchY = event.getY();
				if (holdArea.contains(touchX, touchY)) {
					if (aimReady) {
						holdPointerId = 0;
						engageHold();
					}
				} else if (fireButton.contains(touchX, touchY)) {
					if (canFire && !recoiling) {
						firePointerId = 0;
						fireShot();
					}
				} else {
					unzoom();
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				// getX(int) is looked up by reflection for older API levels
				Class clazz = event.getClass();
				try {
					Method mGetX = clazz.getMethod("getX", int.class);
					try {
						touchX = (Float) mGetX.invoke(event, (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				try {
					Method mGetY = clazz.getMethod("getY", int.class);
					try {
						touchY = (Float) mGetY.invoke(event, (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				if (holdArea.contains(touchX, touchY)) {
					if (aimReady) {
						// The pointer number is taken from the action bits, and the same bits are
						// compared on ACTION_POINTER_UP to see which finger lifted.
						holdPointerId = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
						engageHold();
					}
				} else if (fireButton.contains(touchX, touchY)) {
					if (canFire && !recoiling) {
						firePointerId = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
						fireShot();
					}
				} else {
					unzoom();
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				break;
			}
			case MotionEvent.ACTION_UP: {
				touchX = event.getX();
				touchY = event.getY();
				// A finger lift releases the hold first; only without a hold does it clear the
				// fire pointer.
				if (holdPointerId != -1) {
					holdPointerId = -1;
					releaseHold();
				} else if (firePointerId != -1) {
					firePointerId = -1;
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				if (holdPointerId == (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT) {
					holdPointerId = -1;
					releaseHold();
				} else if (firePointerId == (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT) {
					firePointerId = -1;
				}
				break;
			}
			}
		} else {
			int action = event.getAction();
			int code = action & MotionEvent.ACTION_MASK;
			switch (code) {
			case MotionEvent.ACTION_DOWN: {
				touchX = event.getX();
				touchY = event.getY();
				zoomTo(touchX, touchY);
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				if (mDebugLog) {
					Class clazz = event.getClass();
					try {
						Method mGetX = clazz.getMethod("getX", int.class);
						try {
							touchX = (Float) mGetX.invoke(
									event,
									(action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					try {
						Method mGetY = clazz.getMethod("getY", int.class);
						try {
							touchY = (Float) mGetY.invoke(
									event,
									(action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}
				zoomTo(touchX, touchY);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				break;
			}
			case MotionEvent.ACTION_UP: {
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				if (mDebugLog) {
					Log.w("touchEvent", "ACTION_POINTER_1_UP");
				}
				break;
			}
			}
		}
	}

	/**
	 * Single-touch handler for API levels below 5, the same as handleTouch without the
	 * second-pointer cases.
	 */
	public void handleTouchSimple(MotionEvent event) {
		if (scoped) {
			int action = event.getAction();
			int code = action & MotionEvent.ACTION_MASK;
			switch (code) {
			case MotionEvent.ACTION_DOWN: {
				Log.w("touchEvent", "action down");
				touchX = event.getX();
				touchY = event.getY();
				if (holdArea.contains(touchX, touchY)) {
					if (aimReady) {
						holdPointerId = 0;
						engageHold();
					}
				} else if (fireButton.contains(touchX, touchY)) {
					if (canFire && !recoiling) {
						firePointerId = 0;
						fireShot();
					}
				} else {
					unzoom();
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				break;
			}
			case MotionEvent.ACTION_UP: {
				touchX = event.getX();
				touchY = event.getY();
				if (holdPointerId != -1) {
					holdPointerId = -1;
					releaseHold();
				} else if (firePointerId != -1) {
					firePointerId = -1;
				}
				break;
			}
			}
		} else {
			int action = event.getAction();
			int code = action & MotionEvent.ACTION_MASK;
			switch (code) {
			case MotionEvent.ACTION_DOWN: {
				touchX = event.getX();
				touchY = event.getY();
				zoomTo(touchX, touchY);
				break;
			}
			}
		}
	}

	@Override
	public boolean isPressed() {
		return false;
	}

	/**
	 * A loss shows the result board with zeros, and a win shows the score with its life and time
	 * bonuses.
	 */
	public void showResult() {
		release();
		if (gameState == STATE_LOST) {
			resultBoard.show(false, 0, 0, 0);
			SoundManager.queueSound(12);
		} else if (gameState == STATE_WON) {
			resultBoard.show(true, score, healthBonus, timeBonus);
			SoundManager.queueSound(17);
		}
	}

	/**
	 * Only the flag changes; zoomTo rebuilds boardMatrix on the next zoom.
	 */
	private void unzoom() {
		scoped = false;
	}

	/**
	 * The order matters: resetRound sets the score to zero before loadLevel may restore the
	 * endless score, and loadLevel must run before the bitmap and spawns, which need levelIndex
	 * and typeStarts.
	 */
	public void open() {
		if (mDebugLog) {
			Log.w("opening GameBoard", "openning GameBoard");
		}
		resetRound();
		loadLevel();
		loadLevelBitmap();
		spawnAllEnemies();
		resetTimer();
		hitTextVisible = false;
		spareCounter = 0;
		combo = 0;
		sensorManager.registerListener(sensorListener, accelerometer,
				SensorManager.SENSOR_DELAY_GAME);
		resultShown = false;
	}

	/**
	 * Starts the level with exactly one spawn request per enemy type.
	 */
	private void spawnAllEnemies() {
		int tmpNum = typeStarts.length;
		Log.w("createdEnemies tmpNum", "----------------------" + tmpNum);
		spawnEnemies(tmpNum);

	}

	/**
	 * Also drops any pending win delay so a clear left before its award does not carry into this
	 * round.
	 */
	private void resetRound() {
		lives = 5;
		resetHold();
		enemies.clear();
		shotCount = 0;
		score = 0;
		gameState = STATE_PLAYING;
		flashOn = false;
		hitFlashTimer = 255;
		// a clear left before its award does not carry into this round
		winPending = false;
		winFrames = 0;
	}

	public void resetTimer() {
		startTime = System.currentTimeMillis();
		pauseOffset = 0;
	}

	/**
	 * Stores elapsed time; resumeTimer moves startTime so that elapsed time continues, for example
	 * 30000 ms elapsed gives startTime = now - 30000.
	 */
	public void pauseTimer() {
		pauseOffset = System.currentTimeMillis() - startTime;
	}

	public void resumeTimer() {
		startTime = System.currentTimeMillis() - pauseOffset;
	}

	/**
	 * Dead enemies are removed before the clear check, so the last removal is seen in the same
	 * update, and spawning follows so a cleared level is not refilled.
	 */
	public void updateGame() {
		if (gameState == STATE_PLAYING) {
			updateEnemies();
			removeDeadEnemies();
			checkLevelClear();
			spawnNextWave();
			checkEnemyShots();
		} else if (gameState == STATE_WON) {
		}
	}

	/**
	 * Spawns up to count enemies, at most one new enemy per type per pass. typeStarts holds the
	 * first spawn-point index of each type's block, in ascending order. Block j runs from
	 * typeStarts[j] up to typeStarts[j+1], and the last block runs to the end of
	 * level.spawnPoints. typeOccupied is rebuilt from the live enemies on every call, so a
	 * recursive call sees what the previous one placed.
	 */
	private void spawnEnemies(int count) {
		// Occupancy is rebuilt from the live list so that recursive calls and earlier spawns in
		// this update are counted.
		Arrays.fill(typeOccupied, false);
		if (!enemies.isEmpty()) {
			for (int i = 0; i < enemies.size(); i++) {
				int sprId = ((com.prilevel.sprite.Sprite) enemies.get(i))
						.getId();
				int sprType = indexOfType(sprId);
				typeOccupied[sprType] = true;
			}
		}
		// Fewer than one per type: draw distinct types at random from those with no live enemy. If
		// count exceeds the number of free types, only the free types get an enemy.
		if (count < typeStarts.length) {
			// fewer than one per type: pick random types that have no enemy
			freeSlots.clear();
			chosenSlots.clear();
			for (int i = 0; i < typeStarts.length; i++) {
				if (typeOccupied[i] == false) {
					freeSlots.add(i);
				}
			}
			for (int j = 0; j < count; j++) {
				if (!freeSlots.isEmpty()) {
					// Drawing without replacement keeps each chosen type distinct.
					int index = random.nextInt(freeSlots.size());
					Log.w("random index", "" + index);
					Log.w("tmpa.get(index)", "" + freeSlots.get(index));
					chosenSlots.add(freeSlots.remove(index));
				}
			}
			for (int k = 0; k < chosenSlots.size(); k++) {
				Log.w("--", "" + chosenSlots.get(k));
				int chosenSpriteType = (Integer) chosenSlots.get(k);
				int tmpPosition;
				// A block other than the last covers typeStarts[t] up to typeStarts[t+1]; with
				// starts {0, 4, 9} type 1 picks from 4 to 8.
				if (chosenSpriteType < typeStarts.length - 1) {
					tmpPosition = random.nextInt(typeStarts[chosenSpriteType + 1]
							- typeStarts[chosenSpriteType])
							+ typeStarts[chosenSpriteType];
					Log.w("tmpPostion", "" + tmpPosition);
					// A blocked slot is probed forward, wrapping to the start of the same block,
					// so the new enemy stays within its type.
					if (tmpPosition == lastFreedPosition
							|| positionOccupied[tmpPosition]) {
						int tmpp = tmpPosition;
						while (tmpp == lastFreedPosition
								|| positionOccupied[tmpp]) {

							Log.w("has", "hasperson");

							tmpp++;
							if (tmpp == typeStarts[chosenSpriteType + 1]) {
								tmpp = typeStarts[chosenSpriteType];
							}
							// Back at the starting slot means every slot in the block is blocked.
							// Nothing spawns for this type, so fewer than count enemies may
							// appear.
							if (tmpp == tmpPosition) {
								break;
							}

						}
						if (tmpp != tmpPosition) {
							spawnEnemyAt(tmpp);
						}
					} else {
						spawnEnemyAt(tmpPosition);
					}
				} else {
					// The last block runs to the end of the spawn points; with starts {0, 4, 9}
					// and 12 points it picks from 9 to 11.
					tmpPosition = random.nextInt(level.spawnPoints.length
							- typeStarts[chosenSpriteType])
							+ typeStarts[chosenSpriteType];
					if (tmpPosition == lastFreedPosition
							|| positionOccupied[tmpPosition]) {
						int tmpp = tmpPosition;
						while (tmpp == lastFreedPosition
								|| positionOccupied[tmpp]) {
							tmpp++;
							if (tmpp == level.spawnPoints.length) {
								tmpp = typeStarts[chosenSpriteType];
							}
							if (tmpp == tmpPosition) {
								break;
							}
						}
						if (tmpp != tmpPosition) {
							spawnEnemyAt(tmpp);
						}

					} else {
						spawnEnemyAt(tmpPosition);
					}
				}
			}
		} else if (count == typeStarts.length) {
			// one enemy for every type that has none
			for (int j = 0; j < typeStarts.length; j++) {
				if (j < typeStarts.length - 1) {
					if (typeOccupied[j] == false) {
						int tmpPosition = random.nextInt(typeStarts[j + 1]
								- typeStarts[j])
								+ typeStarts[j];
						if (tmpPosition == lastFreedPosition
								|| positionOccupied[tmpPosition]) {
							int tmpp = tmpPosition;
							while (tmpp == lastFreedPosition
									|| positionOccupied[tmpp]) {
								tmpp++;
								if (tmpp == typeStarts[j + 1]) {
									tmpp = typeStarts[j];
								}
								if (tmpp == tmpPosition) {
									break;
								}
							}
							if (tmpp != tmpPosition) {
								spawnEnemyAt(tmpp);
							}
						} else {
							spawnEnemyAt(tmpPosition);
						}
					}
				} else {
					if (typeOccupied[j] == false) {
						Log.w("level.positions.length -typeNum[i]",
								""
										+ (level.spawnPoints.length - typeStarts[j]));
						int tmpPosition = random.nextInt(level.spawnPoints.length
								- typeStarts[j])
								+ typeStarts[j];
						if (tmpPosition == lastFreedPosition
								|| positionOccupied[tmpPosition]) {
							int tmpp = tmpPosition;
							while (tmpp == lastFreedPosition
									|| positionOccupied[tmpp]) {
								tmpp++;
								if (tmpp == level.spawnPoints.length) {
									tmpp = typeStarts[j];
								}
								if (tmpp == tmpPosition) {
									break;
								}
							}
							if (tmpp != tmpPosition) {
								spawnEnemyAt(tmpp);
							}
						} else {
							spawnEnemyAt(tmpPosition);
						}
					}
				}
			}
		} else {
			// more than one per type: spawn the surplus, then one per type
			spawnEnemies(count - typeStarts.length);
			spawnEnemies(typeStarts.length);
		}
	}

	/**
	 * Returns the block holding a spawn point id; with starts {0, 4, 9} id 6 stops the loop at 2
	 * and returns 1, and an id below the first start gives -1.
	 */
	private int indexOfType(int id) {
		int index = 0;
		while (index < typeStarts.length && id >= typeStarts[index]) {
			index++;
		}
		return index - 1;
	}

	/**
	 * Runs one frame: advances game state, then paints. STATE_OVER keeps drawing so the last
	 * damage flash can finish and call finishRound, while won and lost rounds draw only the result
	 * board.
	 */
	public void draw(Canvas canvas) {
		frameTime = System.currentTimeMillis();
		updateGame();
		if (gameState == STATE_PLAYING || gameState == STATE_OVER) {
			startMusic();
			updateCurtain();
			canvas.drawColor(Color.BLACK);
			if (scoped) {
				applyTilt();
				canvas.save();
				// The level and enemies are drawn under the magnified board matrix, then the
				// damage flash and scope overlay in plain screen space.
				canvas.concat(boardMatrix);
				canvas.drawBitmap(boardBitmap, null, boardRect, null);
				drawEnemies(canvas);
				canvas.restore();

				if (shotThisFrame) {
					flashOn = true;
					shotThisFrame = false;
					hitFlashTimer = 200;
				}
				if (flashOn) {
					drawDamageFlash(canvas);
				}
				drawScene(canvas);

			} else {
				canvas.drawBitmap(boardBitmap, null, boardRect, filterPaint);
				drawEnemies(canvas);
				if (shotThisFrame) {
					flashOn = true;
					shotThisFrame = false;
					hitFlashTimer = 200;
				}
				if (flashOn) {
					drawDamageFlash(canvas);
				}
				// Without the scope the bullet icon is not drawn, but it keeps moving so its
				// animation still ends.
				if (bulletActive) {
					updateBullet();
				}
			}
			drawHud(canvas);
			drawBanner(canvas);
			drawHitText(canvas);
			// Set at the end so the next frame's deltas cover exactly one frame; on the first
			// frame previousFrameTime is 0 and applyTilt skips the huge delta.
			previousFrameTime = frameTime;
		} else if (gameState == STATE_READY) {
		} else if (gameState == STATE_LOST) {
			if (resultShown) {
				resultBoard.draw(canvas);
			}
		} else if (gameState == STATE_WON) {
			if (resultShown) {
				resultBoard.draw(canvas);
			}
		}
	}

	private void drawEnemies(Canvas canvas) {
		if (enemies.isEmpty()) {
			if (mDebugLog) {
				Log.w("no Enemies on draw", "no enemies");
			}
		} else {
			for (int i = 0; i < enemies.size(); i++) {
				((com.prilevel.sprite.Sprite) enemies.get(i)).draw(canvas);
			}
		}
	}

	/**
	 * Paints black outside the scope square with a DIFFERENCE clip, then the scope picture and
	 * controls; all of it is offset by the recoil shake.
	 */
	private void drawScene(Canvas canvas) {
		if (recoiling) {
			shakeView();
		}
		canvas.save();
		canvas.concat(shakeMatrix);
		canvas.save();
		canvas.clipRect(zoomRect, Region.Op.DIFFERENCE);
		canvas.drawColor(Color.BLACK);
		canvas.restore();
		if (holding) {
			canvas.drawBitmap(TextureLoader.backgroundSmall, null, vignetteRect, null);
		} else {
			canvas.drawBitmap(TextureLoader.backgroundLarge, null, vignetteRect, null);
		}
		drawOverlay(canvas);
		canvas.restore();
	}

	private void drawOverlay(Canvas canvas) {
		drawCurtain(canvas);
		canvas.drawBitmap(TextureLoader.panelTop, null, leftPanel, null);

		long currTime = System.currentTimeMillis();
		// The fire cooldown is checked only on scoped frames and needs the finger off the fire
		// button.
		if ((!canFire) && (currTime - lastFireTime > 1000)
				&& firePointerId == -1) {
			canFire = true;
		}
		if (canFire) {
			canvas.drawBitmap(TextureLoader.iconHeart, null, fireButton, null);
		} else {
			canvas.drawBitmap(TextureLoader.iconCoin, null, fireButton, null);
		}
		if (firePointerId == -1) {
			canvas.drawBitmap(TextureLoader.iconGem, null, reloadButton, null);
		}

		if (aimReady) {
			canvas.drawBitmap(TextureLoader.panelBottom, null, holdIcon, null);
		}
		if (bulletActive) {
			drawBullet(canvas);
		}
	}

	private void drawCurtain(Canvas canvas) {
		canvas.save();
		canvas.concat(curtainMatrix);
		canvas.drawBitmap(TextureLoader.iconStar, null, curtainRect, null);
		canvas.restore();
	}

	/**
	 * While holding, the curtain slides down and forces a release at scrollRange; afterwards it
	 * slides back at the same speed, and only at zero may a new hold start. At scale 1 each way
	 * takes 6 seconds.
	 */
	private void updateCurtain() {
		float deltaTime = frameTime - previousFrameTime;
		if (holding) {
			scrollOffset += deltaTime * scrollSpeed;
			if (scrollOffset >= scrollRange) {
				releaseHold();
			}
		} else if (!aimReady) {
			scrollOffset -= deltaTime * scrollSpeed;
			if (scrollOffset <= 0) {
				aimReady = true;
			}
		}
		curtainMatrix.setTranslate(0, scrollOffset);
	}

	// fading combo counter
	private void drawHitText(Canvas canvas) {
		if (hitTextVisible) {
			// The alpha is applied before it is lowered, so the first frame draws at full 255.
			hitTextPaint.setAlpha(hitTextAlpha);
			hitTextAlpha -= 8;
			if (hitTextAlpha <= 0) {
				hitTextAlpha = 255;
				hitTextVisible = false;
			}
			if (combo != 0) {
				canvas.drawText(String.valueOf(combo) + " HITS", hitTextX,
						hitTextY, hitTextPaint);
			}
		}
	}

	/**
	 * Each frame adds 1 to the vertical velocity. The animation ends once the icon
	 * falls below the screen.
	 */
	private void drawBullet(Canvas canvas) {
		bulletVelY += bulletAccel;
		bulletOffsetX += bulletVelX;
		bulletOffsetY += bulletVelY;
		bulletMatrix.setTranslate(bulletOffsetX, bulletOffsetY);
		bulletMatrix.mapRect(bulletDrawRect, bulletRect);
		bulletMatrix.reset();
		bulletCenterX = (bulletDrawRect.left + bulletDrawRect.right) / 2;
		bulletCenterY = (bulletDrawRect.top + bulletDrawRect.bottom) / 2;
		bulletMatrix.setRotate(bulletRotation, bulletCenterX, bulletCenterY);
		canvas.save();
		canvas.concat(bulletMatrix);
		canvas.drawBitmap(TextureLoader.cursorImage, null, bulletDrawRect, null);
		canvas.restore();

		// The icon turns 30 degrees per frame.
		bulletRotation += 30;
		if (bulletRotation > 360) {
			bulletRotation = 0;
		}
		if (bulletDrawRect.top > screenHeight) {
			bulletActive = false;
			Log.w("drawBulletAnimation", "drawBulletAnimation over");
			bulletVelX = -2f;
			bulletVelY = -15f;
			bulletOffsetY = 0;
			bulletOffsetX = 0;
		}
	}

	/**
	 * Runs enemy attacks in cycles measured from lastHitCheckTime. In the first spawnInterval ms,
	 * type 7 enemies in state 3 and motion 2 count frames, and every 12th frame rolls a 15% hit.
	 * In the next 1000 ms one roll with hitChance is made if targets are exposed, and the cycle
	 * then restarts.
	 */
	private void checkEnemyShots() {
		if (gameState != STATE_OVER) {
			long currentTime = System.currentTimeMillis();
			// A gap of more than 10 s, such as after a pause, restarts the cycle rather than
			// rolling at once.
			if (currentTime - lastHitCheckTime > 10000L) {
				lastHitCheckTime = currentTime;
			} else if (currentTime - lastHitCheckTime < spawnInterval) {
				// check for shooting sprites
				if (!enemies.isEmpty()) {
					for (int i = 0; i < enemies.size(); i++) {
						int state = ((com.prilevel.sprite.Sprite) enemies.get(i))
								.getState();
						// Type 7 is the number spawnEnemyAt passes to Sentinel.
						if ((state == 3)
								&& (((com.prilevel.sprite.Sprite) enemies.get(i))
										.getMotion() == 2)
								&& (((com.prilevel.sprite.Sprite) enemies.get(i))
										.getType() == 7)) {
							shootCounter++;
							if (shootCounter < 12) {
								// This leaves the whole method, so later enemies are not examined
								// this frame.
								return;
							}
							if (random.nextFloat() < 0.15) {
								shotThisFrame = true;
								lives--;
								Log.w("BeenShoot", "-------------BeenShot");
								Log.w("currentTime", System.currentTimeMillis() + "");
								vibrator.vibrate();
								// Reaching zero lives sets STATE_OVER; the end of the damage flash
								// then calls finishRound.
								if (lives == 0) {
									gameState = STATE_OVER;
								}
								SoundManager.queueSound(13);
								lastHitCheckTime = System
										.currentTimeMillis();
								shootCounter = 0;
							}
							shootCounter = 0;
						}
					}
				}
			} else if (currentTime - lastHitCheckTime < spawnInterval + 1000) {
				if (mDebugLog) {
					if (activeTargets > 0) {
						if (mDebugLog) {
							if (random.nextFloat() < hitChance) {
								shotThisFrame = true;
								lives--;
								Log.w("BeenShoot", "-------------BeenShot");
								vibrator.vibrate();
								if (lives == 0) {
									gameState = STATE_OVER;
								}
								SoundManager.queueSound(13);
							}
							lastHitCheckTime = System.currentTimeMillis();
						}
					}
				}
			} else {
				lastHitCheckTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Adds a bonus by hit result plus one point per hit, so a result of 3 is worth 11 points, 2 is
	 * worth 6 and 4 is worth 3.
	 */
	private void addHitScore(int type) {
		if (type == 2) {
			score += 5;
		} else if (type == 3) {
			score += 10;
		} else if (type == 4) {
			score += 2;
		}
		shotCount++;
		score++;
	}

	/**
	 * secondsLeft holds whole seconds and centiseconds the hundredths, so 83456 ms draws as "83:45".
	 * While the win timer runs, the last values are redrawn unchanged.
	 */
	private void drawTimer(Canvas canvas) {
		// This local shadows the field of the same name, so the value kept for the time bonus is
		// left unchanged.
		long remainingTime = 0;
		if (!winPending) {
			remainingTime = levelTimeLimit
					- (System.currentTimeMillis() - startTime);
			// Running out of time finishes the round; the time shown is clamped to zero.
			if (remainingTime < 0) {
				finishRound();
				remainingTime = 0;
			}
			// Cleared first because getTextWidths fills only as many entries as the text has
			// characters.
			for (int i = 0; i < 10; i++) {
				textWidths[i] = 0f;
			}
			secondsLeft = remainingTime / 1000;
			centiseconds = (remainingTime % 1000) / 10;
			timerPaint.getTextWidths(String.valueOf(secondsLeft), textWidths);
		}

		float textWidth = 0;
		for (int i = 0; i < 10; i++) {
			textWidth += textWidths[i];
		}
		canvas.drawText(secondsLeft + (centiseconds < 10 ? ":0" : ":") + centiseconds, timerX - textWidth,
				timerY, timerPaint);
	}

	private void drawScore(Canvas canvas) {
		float sumW = 0;
		for (int i = 0; i < 10; i++) {
			scoreWidths[i] = 0f;
		}
		// Measures the score text so it can be centred on scoreX.
		scorePaint.getTextWidths(String.valueOf(score), scoreWidths);
		for (int i = 0; i < 10; i++) {
			sumW += scoreWidths[i];
		}
		canvas.drawText("" + score, scoreX - sumW / 2, scoreY, scorePaint);
	}

	private void drawHud(Canvas canvas) {
		canvas.drawBitmap(TextureLoader.titleBanner, null, topBar, null);
		// One life icon is drawn per remaining life, so losing a life removes the rightmost one.
		for (int i = 0; i < lives; i++) {
			canvas.drawBitmap(TextureLoader.buttonNormal,
					iconStartX + i * (iconWidth + iconGap), iconStartY, null);
		}
		drawTimer(canvas);
		drawScore(canvas);
	}

	private void checkLevelClear() {
		if ((aliveCount == 0) && (totalEnemies == spawnedCount)) {
			updateWinTimer();
		}
	}

	/**
	 * Removes enemies in state 5, frees their spawn point and records it in lastFreedPosition. i
	 * is not advanced after a removal because the next enemy shifts into the same index. It also
	 * counts exposed targets for checkEnemyShots.
	 */
	private void removeDeadEnemies() {
		activeTargets = 0;
		if (enemies.isEmpty()) {
			Log.w("no Enemies", "-----------------  Fuck no Enemies!");
		} else {
			int i = 0;
			while (i < enemies.size()) {
				int state = ((com.prilevel.sprite.Sprite) enemies.get(i))
						.getState();

				if (state == 5) {
					positionOccupied[((com.prilevel.sprite.Sprite) enemies
							.get(i)).getId()] = false;
					lastFreedPosition = ((com.prilevel.sprite.Sprite) enemies
							.get(i)).getId();
					aliveCount--;
					enemies.remove(i);

				} else {
					if ((state == 3)
							&& (((com.prilevel.sprite.Sprite) enemies.get(i))
									.getMotion() == 0)) {
						activeTargets++;
					}
					i++;
				}
			}
		}
	}

	/**
	 * Fades the banner for the last hit result over 51 frames, then sets hitType to -1 so nothing
	 * more is drawn.
	 */
	private void drawBanner(Canvas canvas) {
		if (hitType == 3) {
			bannerPaint.setAlpha(bannerAlpha);
			bannerAlpha -= 5;
			if (bannerAlpha <= 0) {
				hitType = -1;
				bannerAlpha = 255;
			}
			canvas.drawBitmap(TextureLoader.barFill, null, bannerThree, bannerPaint);
		} else if (hitType == 2) {
			bannerPaint.setAlpha(bannerAlpha);
			bannerAlpha -= 5;
			if (bannerAlpha <= 0) {
				hitType = -1;
				bannerAlpha = 255;
			}
			canvas.drawBitmap(TextureLoader.cursorPointer, null, bannerTwo, bannerPaint);
		} else if (hitType == 4) {
			bannerPaint.setAlpha(bannerAlpha);
			bannerAlpha -= 5;
			if (bannerAlpha <= 0) {
				hitType = -1;
				bannerAlpha = 255;
			}
			canvas.drawBitmap(TextureLoader.barFrame, null, bannerFour, bannerPaint);
		}
	}

	/**
	 * Decodes the background for the chosen level; an index outside 0 to 14 leaves boardBitmap
	 * unchanged.
	 */
	private void loadLevelBitmap() {
		switch (levelIndex) {
		case 0:
			boardBitmap = BitmapFactory.decodeResource(resources,
					2130837642, decodeOptions);
			break;
		case 1:
			boardBitmap = BitmapFactory.decodeResource(resources,
					2130837649, decodeOptions);
			break;
		case 2:
			boardBitmap = BitmapFactory.decodeResource(resources,
					2130837650, decodeOptions);
			break;
		case 3:
			boardBitmap = BitmapFactory.decodeResource(resources,
					2130837651, decodeOptions);
			break;
		case 4:
			boardBitmap = BitmapFactory.decodeResource(resources,
					2130837652, decodeOptions);
			break;
		case 5:
			boardBitmap = BitmapFactory.decodeResource(resources,
					2130837653, decodeOptions);
			break;
		case 6:
			boardBitmap = BitmapFactory.decodeResource(resources,
					2130837654, decodeOptions);
			break;
		case 7:
			boardBitmap = BitmapFactory.decodeResource(resources,
					2130837655, decodeOptions);
			break;
		case 8:
			boardBitmap = BitmapFactory.decodeResource(resources,
					2130837656, decodeOptions);
			break;
		case 9:
			boardBitmap = BitmapFactory.decodeResource(resources,
					2130837643, decodeOptions);
			break;
		case 10:
			boardBitmap = BitmapFactory.decodeResource(resources,
					2130837644, decodeOptions);
			break;
		case 11:
			boardBitmap = BitmapFactory.decodeResource(resources,
					2130837645, decodeOptions);
			break;
		case 12:
			boardBitmap = BitmapFactory.decodeResource(resources,
					2130837646, decodeOptions);
			break;
		case 13:
			boardBitmap = BitmapFactory.decodeResource(resources,
					2130837647, decodeOptions);
			break;
		case 14:
			boardBitmap = BitmapFactory.decodeResource(resources,
					2130837648, decodeOptions);
			break;
		default:
			Log.w("LevelNUm", "null");
			break;
		}
	}

	/**
	 * Takes the next level index from the shuffled queue and sets up difficulty, time limit,
	 * attack interval, spawn data and the starting score.
	 */
	private void loadLevel() {
		// shuffle the level order once all levels were played
		if (levelOrder.isEmpty()) {
			final int levelCount = 15;
			ArrayList numbers = new ArrayList();
			numbers.clear();
			for (int i = 0; i < levelCount; i++) {
				numbers.add(i);
			}
			while (!numbers.isEmpty()) {
				int index = random.nextInt(numbers.size());
				levelOrder.add(numbers.remove(index));
			}
		}
		levelIndex = (Integer) levelOrder.remove(0);

		// While an endless run is stored, its saved level is skipped if drawn again, unless the
		// queue is empty.
		if (GameSettings.endlessStatus && levelIndex == GameSettings.endlessLevel) {
			if (!levelOrder.isEmpty()) {
				levelIndex = (Integer) levelOrder.remove(0);
			}
		}
		final int mediumFrom = 8;
		final int hardFrom = 16;
		// The endless counter picks difficulty: 0 to 7 cleared levels is easy, 8 to 15 medium, and
		// 16 or more hard.
		if (GameSettings.endlessEndCounter < mediumFrom) {
			difficultyLevel = 0;
		} else if (GameSettings.endlessEndCounter < hardFrom) {
			difficultyLevel = 1;
		} else {
			difficultyLevel = 2;
		}
		final int hitChanceSteps[] = { 3, 6, 9, 12, 13, 16, 19 };
		// For example, a counter of 10 fails the first three thresholds and passes the fourth
		// (12), giving hitChances[3] = 0.36.
		if (GameSettings.endlessEndCounter < hitChanceSteps[0]) {
			hitChance = hitChances[0];
		} else if (GameSettings.endlessEndCounter < hitChanceSteps[1]) {
			hitChance = hitChances[1];
		} else if (GameSettings.endlessEndCounter < hitChanceSteps[2]) {
			hitChance = hitChances[2];
		} else if (GameSettings.endlessEndCounter < hitChanceSteps[3]) {
			hitChance = hitChances[3];
		} else if (GameSettings.endlessEndCounter < hitChanceSteps[4]) {
			hitChance = hitChances[4];
		} else if (GameSettings.endlessEndCounter < hitChanceSteps[5]) {
			hitChance = hitChances[5];
		} else if (GameSettings.endlessEndCounter < hitChanceSteps[6]) {
			hitChance = hitChances[6];
		} else {
			hitChance = hitChances[7];
		}
		levelTimeLimit = levelTimeLimits[levelIndex * 3 + difficultyLevel];
		spawnInterval = spawnIntervals[levelIndex * 3 + difficultyLevel];
		level = LevelData.levels[levelIndex];
		spawnPoints = level.spawnPoints;
		totalLocations = spawnPoints.length;
		typeStarts = level.typeStarts;
		typeOccupied = new boolean[typeStarts.length];
		if (mDebugLog) {
			Log.w("totalLocation", "" + totalLocations);
		}
		totalEnemies = level.totalSpawns;
		// Only the flags for this level's spawn points are cleared, since only those indices are
		// used.
		for (int i = 0; i < totalLocations; i++) {
			positionOccupied[i] = false;
		}
		aliveCount = 0;
		spawnedCount = 0;
		// An endless run in progress carries its score into this level; otherwise the round starts
		// from zero.
		if (GameSettings.endlessStatus) {
			score = GameSettings.endlessScore;
		} else {
			score = 0;
		}
	}
}
