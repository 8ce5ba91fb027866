/*
 * Plays one level of a zoom-and-shoot game on an Android canvas, one frame per draw() call. Each
 * frame draw() first runs update(), which in state 2 advances the sprites, removes finished ones,
 * checks whether the level is clear, spawns more and rolls whether the player is shot; it then
 * paints either the whole scene or the zoomed view through cameraMatrix with the scope overlay,
 * the HUD and the hit text. The accelerometer listener writes sensorX/Y/Z, which updateHoldPan
 * reads. openBoard or resumeGame must run before drawing. release saves the progress or deletes
 * it, and once a level ends ResultBoard takes over drawing and touch.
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
import android.view.Display;
import android.view.MotionEvent;

import com.prilevel.R;
import com.prilevel.activity.SniperView;
import com.prilevel.activity.SoundManager;
import com.prilevel.debug.DataReader;
import com.prilevel.debug.DataWriter;
import com.prilevel.debug.Logger;
import com.prilevel.debug.VibrateHelper;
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
import com.prilevel.sprite.SpriteParams;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * The game board responsible for rendering, updating
 * and processing low level game data and also listens
 * events from player's touch.
 */
public class GameBoard implements Sprite{
	// Accelerometer readings, written by the sensor listener
	static float sensorX;
	/**
	 * sensorY is compared against sensorRef for vertical panning, while sensorX is used as read;
	 * sensorZ is only written by the listener.
	 */
	static float sensorY;
	static float sensorZ;
	// Current game state
	public static int state = -1;

	private SniperView gameView;
	private SensorManager sensorManager;
	private Sensor accelerometer;

	private SensorEventListener sensorListener;

	/**
	 * The UI rectangles are given in a base layout, and scaleRects multiplies them in place by
	 * scaleX/scaleY once during init.
	 */
	private RectF fireButton = new RectF(623, 273, 810, 490);
	/**
	 * reloadButton is drawn only while no pointer holds the fire button.
	 */
	private RectF reloadButton = new RectF(705, 336, 810, 490);
	/**
	 * leftPanel is painted with panelTop in drawOverlay, inside the shake transform.
	 */
	private RectF leftPanel = new RectF(-10, 207, 187, 490);
	/**
	 * holdIcon is drawn only while panReady is true, so it shows when a new hold may start.
	 */
	private RectF holdIcon = new RectF(-10, 336, 93, 490);

	private RectF topBar = new RectF(0, 0, 800, 60);
	/**
	 * slideIconRect is shifted down by slideMatrix as a hold runs, so it shows how much hold time
	 * has been used.
	 */
	private RectF slideIconRect = new RectF(86, 212, 109, 326);
	/**
	 * A touch inside holdArea while zoomed starts a hold, which slows tilt panning and swaps in
	 * the small scope bitmap.
	 */
	private RectF holdArea = new RectF(0, 283, 140, 480);
	/**
	 * bulletRect is the rest position of the falling bullet sprite, and bulletDrawRect receives
	 * its moved copy each frame.
	 */
	private RectF bulletRect = new RectF(710, 267, 746, 310);
	private RectF bulletDrawRect = new RectF();
	private RectF markerRect = new RectF(392, 30, 420, 40);
	private RectF timerRect = new RectF(705, 36, 774, 40);

	private RectF sceneRect = new RectF(58, 160, 710, 298);

	private RectF soundRect = new RectF(513, 351, 575, 418);

	private RectF lifeRect = new RectF(103, 39, 216, 161);

	private RectF bannerRect = new RectF(390, 331, 492, 439);

	private RectF titleRect = new RectF(185, 64, 615, 129);
	private RectF bannerThreeRect = new RectF(458, 112, 751, 145);
	private RectF bannerTwoRect = new RectF(458, 156, 723, 188);

	private RectF bannerFourRect = new RectF(458, 194, 689, 221);

	/**
	 * screenRect is the full-screen destination for boardBitmap, in both the zoomed and the
	 * unzoomed paths.
	 */
	private RectF screenRect;

	/**
	 * camera is used only by zoomTo, to produce the depth-shifted matrix that magnifies the scene.
	 */
	private Camera camera;

	// Zoom region (outer border)
	private RectF zoomRect;
	/**
	 * boardRect is zoomRect grown by one pixel on the right and bottom, and the scope bitmap is
	 * stretched into it.
	 */
	private RectF boardRect;

	// Touch tracking
	private float touchX;
	private float touchY;
	
	/**
	 * holdPointerId and firePointerId are -1 when no pointer owns that control and hold the
	 * pointer id otherwise; a held fire pointer keeps canFire from re-arming.
	 */
	private int holdPointerId = -1;
	private int firePointerId = -1;
	private Context context;
	/**
	 * hitChance is copied from hitChances for the level and is the chance per shot cycle that a
	 * shooter hits the player.
	 */
	private float hitChance;
	/**
	 * hitType is -1 when the last shot hit nothing, and otherwise holds the value hitTest
	 * returned; drawBanner fades a banner for the values 2, 3 and 4.
	 */
	private int hitType;

	/**
	 * canFire is cleared by fireShot and set again in drawOverlay once 1000 ms have passed and the
	 * fire pointer has been lifted.
	 */
	private boolean canFire = true;
	/**
	 * resultShown keeps endLevel to one call per level, because gameOver and updateTimer can both
	 * reach it over several frames.
	 */
	private boolean resultShown = false;
	private long lastFireTime;
	private Resources resources;
	private BitmapFactory.Options decodeOptions;
	private boolean musicPlayed = false;

	// ==================== STATE FLAGS ====================
	/** Whether camera zoom is currently active */
	private boolean zoomed = false;
	/** Whether the hold area is pressed */
	private boolean holding = false;
	private boolean roundReady = false;

	/**
	 * cameraMatrix maps scene coordinates to the screen while zoomed; zoomTo builds it, and
	 * moveCamera shifts it and clamps its translation.
	 */
	private Matrix cameraMatrix = new Matrix();
	/**
	 * shakeMatrix collects the shake keyframes by postTranslate, so each step adds to the offsets
	 * before it.
	 */
	private Matrix shakeMatrix = new Matrix();
	/**
	 * slideMatrix translates the slide icon down by slideOffset.
	 */
	private Matrix slideMatrix = new Matrix();
	// Bullet transformation matrix
	private Matrix bulletMatrix = new Matrix();

	/** Panning speed coefficient */
	private float panSpeed = 0.068f;

	private int score;
	/**
	 * secondsLeft and centiseconds hold the last time shown, so drawTimer keeps displaying it
	 * while timeCaptured freezes the countdown.
	 */
	private long secondsLeft;
	private int levelIndex;
	private int difficulty;
	private Typeface typeface;
	private float uniformScale;

	/**
	 * pendingHits counts matches of type-7 sprites inside the shot window; checkShot rolls for a
	 * hit only when the count reaches 12, and then resets it.
	 */
	private int pendingHits = 0;

	/**
	 * totalEnemies is the level's totalSpawns; the level counts as clear only when spawnedCount
	 * has reached it and aliveCount is 0.
	 */
	private int totalEnemies;

	/**
	 * aliveCount goes up in addPerson and down in removeDeadPersons, so it tracks the size of
	 * sprites.
	 */
	private int aliveCount;
	/**
	 * timeCaptured is true while the level-clear countdown runs; it freezes remainingTime and the
	 * timer display.
	 */
	private boolean timeCaptured = false;
	/**
	 * tickCounter counts the frames since the level was cleared, and the result appears when it
	 * reaches 100.
	 */
	private int tickCounter = 0;

	/**
	 * healthBonus and timeBonus are computed once the level is won, and are passed to the result
	 * board.
	 */
	private int healthBonus;
	private int spareCounter = 0;

	// Combo hit text effect
	private int hitTextAlpha = 255;
	private boolean hitTextVisible = false;

	/**
	 * levelTimeLimit is in milliseconds; drawTimer subtracts the elapsed wall-clock time from it.
	 */
	private long levelTimeLimit;
	/**
	 * remainingTime is taken once when the level is cleared, so the time bonus does not shrink
	 * during the 100-frame wait.
	 */
	private long remainingTime;
	private long centiseconds;
	private int timeBonus;

	// ==================== SHAKE SYSTEM ====================
	/** Whether the screen shake animation is active */
	private boolean shaking = false;

	// Shake offsets for four keyframes
	private float shakeX1 = 5f, shakeY1 = -10f;
	/**
	 * The four offsets are scaled once by scaleShakeOffsets and then added up over the steps; in
	 * base units the view sits at (5,-10), (-13,4), (2,-9) and (-11,-19) before the fifth step
	 * resets it.
	 */
	private float shakeX2 = -18f, shakeY2 = 14f;
	private float shakeX3 = 15f, shakeY3 = -13f;
	private float shakeX4 = -13f, shakeY4 = -10f;

	// ==================== BULLET ANIMATION ====================
	/** Current bullet offset */
	private float bulletOffsetX = 0f, bulletOffsetY = 0f;
	/** Bullet movement velocity */
	private float bulletVelX = -2f, bulletVelY = -15f;
	/** Bullet acceleration */
	private float bulletAccel = 1f;

	// ==================== HOLD PAN SPEED ====================
	private float moveSpeed;
	/**
	 * slideOffset runs from 0 up to slideRange while holding, and back toward 0 after release; it
	 * is not clamped below 0.
	 */
	private float slideOffset = 0f;
	/**
	 * slideRange is 120 base units, scaled by scaleY in updateSpeeds, so the slide distance
	 * follows the screen height.
	 */
	private float slideRange = 120f;
	private float slideInSpeed;
	private float slideOutSpeed;

	// ==================== LIFE ICONS ====================
	private int lives = 5;

	/**
	 * Life icons start at (iconStartX, iconStartY) and are spaced iconWidth+iconGap apart, all
	 * scaled once by scaleLifeIcons.
	 */
	private float iconStartX = 11f, iconStartY = 22f;
	private float iconWidth = 22f, iconHeight = 18f;
	private float iconGap = 6f;

	// ==================== TIMER & FONT ====================
	private Paint timerPaint = new Paint();
	private Paint scorePaint = new Paint();
	private Paint hitTextPaint = new Paint();
	/**
	 * fontSize is scaled by uniformScale in init; the score text uses 0.8 of it.
	 */
	private float fontSize = 24;
	/**
	 * fontHeight is added to the timer and score y values, because drawText takes a baseline
	 * rather than a top edge.
	 */
	private int fontHeight;

	// Timer position
	private float timerX = 404, timerY = 10;

	// Hit text (combo)
	private float hitTextSize = 57.77f;
	private float hitTextX = 27f, hitTextY = 88f;

	// ==================== GENERAL ====================
	public Random random;

	// Score position
	private float scoreX = 720, scoreY = 18;
	/**
	 * zoomSize is the side of the square scope window, scaled by uniformScale in initBounds, which
	 * must run only once.
	 */
	private float zoomSize = 476;
	/**
	 * The width arrays hold one entry per character and are summed as a whole, so the text
	 * measured must stay within 10 characters.
	 */
	private float[] textWidths = new float[10];
	private float[] scoreWidths = new float[10];

	/**
	 * filterPaint turns on bitmap filtering, and only the unzoomed board draw uses it.
	 */
	private Paint filterPaint = new Paint();
	private Paint spritePaint = new Paint();
	// Banner alpha fade
	private Paint bannerPaint = new Paint();

	/**
	 * bannerAlpha is shared by all three hit banners and is set back to 255 on each scoring hit.
	 */
	private int bannerAlpha = 255;

	/**
	 * lastRemovedSlot is the spawn position of the sprite removed most recently; findPosition will
	 * not spawn there again while that value stands.
	 */
	private int lastRemovedSlot = -1;

	private int screenWidth;
	private int screenHeight;

	/** Damage flash on player hit */
	private boolean playerHit = false;
	private boolean damageFlashing = false;
	private int flashAlpha = 200;
	/**
	 * typeOccupied has one flag per entry of typeStarts and is rebuilt from the living sprites at
	 * the start of every findPosition call.
	 */
	private boolean[] typeOccupied;
	/**
	 * positionOccupied has one flag per spawn point; its fixed size of 50 means a level may have
	 * at most 50 spawn points.
	 */
	private boolean[] positionOccupied = new boolean[50];
	/**
	 * sprites is kept sorted by bottom edge from low to high, so drawing in list order paints
	 * nearer sprites last, and fireShot tests from the end to try the front ones first.
	 */
	private ArrayList sprites = new ArrayList();
	private Hitbox[] spawnPoints;
	private int spawnPointCount;
	private int killCount;
	private String emptyText = new String();

	private Bitmap boardBitmap;
	private int combo = 0;
	/**
	 * hitChances is indexed by levelIndex, so it covers levels 0 to 14.
	 */
	private float[] hitChances = {0.30f, 0.32f, 0.34f,0.36f, 0.38f, 0.40f, 0.42f, 0.42f, 0.42f,0.42f,
			0.42f,0.42f,0.42f,0.42f,0.42f};
	/**
	 * startTime is the wall-clock start of the level; resumeTimer moves it back by the saved
	 * elapsed time.
	 */
	private long startTime;
	private long elapsedTime;

	/**
	 * shotWindow is the length in milliseconds of the part of each shot cycle in which only type-7
	 * sprites can hit the player.
	 */
	private int shotWindow;
	/**
	 * spawnedCount counts every sprite created this level, restored ones included, and is compared
	 * against totalEnemies.
	 */
	private int spawnedCount;
	private Level level;
	/**
	 * typeStarts holds ascending start indices into spawnPoints; slot i covers the positions from
	 * typeStarts[i] up to typeStarts[i+1]-1, and the last slot runs to the end of spawnPoints.
	 */
	private int[] typeStarts;
	/**
	 * freeSlots and chosenSlots are scratch lists for findPosition and are cleared on each call.
	 */
	private ArrayList freeSlots = new ArrayList();
	private ArrayList chosenSlots = new ArrayList();
	/**
	 * shooterCount is recounted by removeDeadPersons each frame as the sprites in state 3 with
	 * motion 0, and checkShot lets the main hit roll happen only when it is above zero.
	 */
	private int shooterCount;
	private ResultBoard resultBoard;
	// Time limit per level and difficulty
	private long levelTimeLimits[] = {200000,150000,120000,200000,150000,120000,
			200000,150000,120000,200000,150000,120000,200000,150000,120000,
			200000,150000,120000, 200000,150000,120000,200000,150000,120000,200000,150000,120000,
			200000,150000,120000,200000,150000,120000, 200000,150000,120000,200000,150000,120000
			,200000,150000,120000,200000,150000,120000};

	/**
	 * shotWindows and levelTimeLimits are indexed by levelIndex*3+difficulty; for example level 2
	 * at difficulty 1 uses index 7, giving a 6500 ms window and a 150000 ms time limit.
	 */
	private int shotWindows[] = {7500,6800,6500,7500,6800,6500,
			7400,6500,6200,7300,6400,6100,7000,6300,6000,7000,6200,5800,
			6500,6000,5600,6500,6000,5600,6500,6000,5600,
			6500,6000,5600,6500,6000,5600,6500,6000,5600,
			6500,6000,5600,6500,6000,5600,6500,6000,5600};

	private long frameTime;

	/**
	 * inputReady is false from openBoard or resumeGame until the end of the next draw, so touches
	 * that arrive before a frame has been drawn are dropped.
	 */
	private boolean inputReady = true;

	// ==================== CAMERA POSITION ====================
	private float cameraX;
	/**
	 * cameraX and cameraY are the scene point under the screen centre, and fireShot passes them to
	 * hitTest as the aim.
	 */
	private float cameraY;

	private int apiLevel;
	/**
	 * previousFrameTime is set only in frames drawn in states 2 and 5, and the slide and pan steps
	 * use the time since it.
	 */
	private long previousFrameTime;

	/**
	 * sensorRef is sensorY at the moment of zooming, less 0.2, and it serves as the neutral
	 * vertical tilt for panning.
	 */
	private float sensorRef;

	// Drawing scale based on screen density
	private float scaleX;
	private float scaleY;
	
	private VibrateHelper vibrateHelper;
	private final int opaqueAlpha = 255;

	/**
	 * noScale is true only when both scales were snapped to exactly 1 in init.
	 */
	private boolean noScale;

	// Bullet visual rotation
	private float bulletRotation;

	private float bulletCenterX;

	private float bulletCenterY;

	/**
	 * shakeStep runs from 0 to 4, one step per drawScene frame while shaking.
	 */
	private int shakeStep = 0;

	/**
	 * bulletActive is set by fireShot and cleared once the bullet's top edge passes the screen
	 * bottom.
	 */
	boolean bulletActive = false;

	/**
	 * panReady is false from startHold until the slide icon has returned to 0, which blocks a new
	 * hold in the meantime.
	 */
	private boolean panReady = true;

	/**
	 * These limits bound the translation part of cameraMatrix; they are set once in
	 * initCameraValues, scaled by scaleX and scaleY.
	 */
	private float maxTransX;
	private float minTransX;
	private float maxTransY;
	private float minTransY;

	/**
	 * lastEventTime marks the start of the current shot cycle in checkShot.
	 */
	private long lastEventTime;

	/**
	 * The context must be an Activity, because the display and the sensor service are reached by
	 * casting to it.
	 */
	public GameBoard(int width, int height, float scaleX, float scaleY, Context context,
			SniperView view) {

		gameView = view;
		this.screenWidth = width;
		this.screenHeight = height;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.context = context;

		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		sensorManager = (SensorManager) ((Activity) context)
				.getSystemService(android.content.Context.SENSOR_SERVICE);
		accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The listener is created here but registered only in openBoard or resumeGame, and it is
		// unregistered in release.
		sensorListener = new SensorOrientationListener(this,display);

		// init scales many fields in place, so it must run exactly once, and before anything reads
		// those fields.
		init();

		// ResultBoard is built after init, using the same screen size and scale values.
		resultBoard = new ResultBoard(screenWidth, screenHeight, scaleX, scaleY, context, gameView, true);
	}

	/**
	 * Builds cameraMatrix so that the touched screen point lands at the screen centre, magnified.
	 * The translation is not clamped here, so the first moveCamera pulls it back inside the
	 * limits.
	 */
	private void zoomTo(float touchXIn, float touchYIn) {
		camera.save();
		// Shifting the scene 400 units along z is what gives the camera's matrix its
		// magnification; save and restore keep the Camera itself unchanged for the next zoom.
		camera.translate(0, 0, -400);

		camera.getMatrix(cameraMatrix);
		camera.restore();

		// preTranslate moves the touched point to the origin before the camera transform, and
		// postTranslate then carries that origin to the screen centre.
		cameraMatrix.preTranslate(-touchXIn, -touchYIn);

		cameraMatrix.postTranslate(screenWidth/2, screenHeight/2);

		zoomed = true;
		// Taking the current tilt as the reference means holding the phone still after zooming
		// gives little vertical pan.
		sensorRef = sensorY - 0.2f;
	}

	/**
	 * Centres a zoomSize square on the screen. On an 800x480 screen with uniformScale 1, zoomSize
	 * 476 gives left 162, top 2, right 638 and bottom 478.
	 */
	private void initBounds() {
		// zoomSize is multiplied in place, so a second call would scale it twice.
		zoomSize *= uniformScale;

		zoomRect = new RectF();
		boardRect = new RectF();

		zoomRect.left = (screenWidth - zoomSize) / 2.0f;
		zoomRect.top = (screenHeight - zoomSize) / 2.0f;
		zoomRect.right = (screenWidth + zoomSize) / 2.0f;
		zoomRect.bottom = (screenHeight + zoomSize) / 2.0f;

		boardRect.left = zoomRect.left;
		boardRect.top = zoomRect.top;
		// The extra pixel on the right and bottom lets the scope bitmap cover the clip edge.
		boardRect.right = zoomRect.right + 1;
		boardRect.bottom = zoomRect.bottom + 1;
	}

	/**
	 * Moves shakeMatrix through four keyframes, one per call, and on the fifth call resets it and
	 * clears shaking, so a shake lasts five drawScene frames.
	 */
	private void shakeScreen() {
		if (shakeStep == 0) {
			shakeStep = 1;
			shakeMatrix.postTranslate(shakeX1, shakeY1);
		} else if (shakeStep == 1) {
			shakeStep = 2;
			shakeMatrix.postTranslate(shakeX2, shakeY2);
		} else if (shakeStep == 2) {
			shakeStep = 3;
			shakeMatrix.postTranslate(shakeX3, shakeY3);
		} else if (shakeStep == 3) {
			shakeStep = 4;
			shakeMatrix.postTranslate(shakeX4, shakeY4);
		} else {
			// The fifth call lands here; reset removes the summed offsets in one step.
			shakeStep = 0;
			shakeMatrix.reset();
			shaking = false;
		}
	}

	/**
	 * Pans the zoomed view by a screen-pixel delta, clamps the translation, and updates the aim
	 * point.
	 */
	private void moveCamera(float deltaX, float deltaY) {
		float[] matrixValues = new float[9];
		cameraMatrix.getValues(matrixValues);

		// Dividing by the x scale turns screen pixels into scene units; at a scale of 2, a
		// 10-pixel move shifts the scene by 5 units, which keeps pan speed steady on screen.
		float zoomFactor = matrixValues[Matrix.MSCALE_X];
		// Movement is given in screen pixels, so divide by the current zoom
		if (zoomFactor > 0.000001) {
			deltaX /= zoomFactor;
			deltaY /= zoomFactor;

		}
		// The minus sign moves the view in the direction of the delta, so a positive deltaX
		// reveals more of the scene on the right.
		cameraMatrix.preTranslate(-deltaX, -deltaY);
		cameraMatrix.getValues(matrixValues);

		// Each translation component is clamped to its range, so panning stops at the scene edges
		// instead of showing empty canvas.
		if (matrixValues[Matrix.MTRANS_X] > maxTransX)
			matrixValues[Matrix.MTRANS_X] = maxTransX;
		else if (matrixValues[Matrix.MTRANS_X] < minTransX)
			matrixValues[Matrix.MTRANS_X] = minTransX;

		if (matrixValues[Matrix.MTRANS_Y] > maxTransY)
			matrixValues[Matrix.MTRANS_Y] = maxTransY;
		else if (matrixValues[Matrix.MTRANS_Y] < minTransY)
			matrixValues[Matrix.MTRANS_Y] = minTransY;

		// With a screen width of 800, a translation of -400 and a scale of 2, cameraX = (400 -
		// (-400)) / 2 = 400; both coordinates are divided by the x scale.
		cameraMatrix.setValues(matrixValues);

		// Scene coordinates of the screen centre
		cameraX = ((matrixValues[Matrix.MTRANS_X] - screenWidth/2) * -1) / matrixValues[Matrix.MSCALE_X];
		cameraY = ((matrixValues[Matrix.MTRANS_Y] - screenHeight/2) * -1) / matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Advances the falling bullet without drawing it, for unzoomed frames; each frame adds
	 * bulletAccel to the vertical speed, so a start of -15 rises for 15 frames before falling.
	 */
	private void updateBulletAnimation() {
		bulletVelY += bulletAccel;
		bulletOffsetX += bulletVelX;
		bulletOffsetY += bulletVelY;

		bulletMatrix.setTranslate(bulletOffsetX, bulletOffsetY);
		bulletMatrix.mapRect(bulletDrawRect, bulletRect);

		bulletMatrix.reset();

		bulletCenterX = (bulletDrawRect.left + bulletDrawRect.right) / 2;
		bulletCenterY = (bulletDrawRect.top + bulletDrawRect.bottom) / 2;
		bulletMatrix.setRotate(bulletRotation, bulletCenterX, bulletCenterY);

		// The angle grows by 30 degrees per frame and goes back to 0 once it passes 360, that is
		// at 390.
		bulletRotation += 30f;
		if (bulletRotation > 360f)
			bulletRotation = 0;

		// Once the bullet leaves the bottom of the screen its motion is reset to the defaults, and
		// fireShot sets random speeds again on the next shot.
		if (bulletDrawRect.top > screenHeight) {
			bulletActive = false;
			Logger.logWithTag("drawBulletAnimation", "drawBulletAnimation over");
			bulletVelX = -2f;
			bulletVelY = -15f;
			bulletOffsetY = 0f;
			bulletOffsetX = 0f;
		}

	}

	/**
	 * Fires at the aim point: starts the shake and the bullet, blocks firing until drawOverlay
	 * re-arms it, and hit-tests the sprites at cameraX/cameraY.
	 */
	private void fireShot() {
		shaking = true;
		lastFireTime = System.currentTimeMillis();
		canFire = false;
		bulletActive = true;

		bulletOffsetX = 0;
		bulletOffsetY = 0;
		// The random speeds give horizontal speeds from -1 to -4 and upward speeds from -11 to
		// -17, so each bullet falls along a slightly different arc.
		bulletVelX = -1.0f - 3.0f * random.nextFloat();
		bulletVelY = -11.0f - 6f * random.nextFloat();

		hitType = -1;

		SoundManager.queueSound(10);

		if (!sprites.isEmpty()) {
			int person_i;
			// Test the topmost sprites first
			for (person_i = sprites.size() - 1; person_i >= 0; person_i--) {
				int result = ((com.prilevel.sprite.Sprite) sprites.get(person_i)).hitTest(
						cameraX, cameraY);
				// Only the first sprite with a result of 2, 3 or 4 scores and stops the loop; any
				// other result resets the combo, and the search goes on to sprites further back.
				if (result != -1) {
					hitType = result;
					if (hitType == 3) {
						addScore(3);
						combo++;
						hitTextVisible = true;
						bannerAlpha = 255;

						break;
					} else if (hitType == 2) {
						addScore(2);
						combo++;
						hitTextVisible = true;
						bannerAlpha = 255;
						break;
					} else if (hitType == 4) {
						addScore(4);
						combo++;
						hitTextVisible = true;
						bannerAlpha = 255;
						break;
					} else {
						// A result outside 2, 3 and 4 leaves hitType at that value, so no banner
						// is drawn for it.
						combo = 0;

					}

				}


			}

			// With no result from any sprite, the shot counts as a miss and the combo is reset.
			if (hitType == -1) {
				combo = 0;
			}
		}

	}

	/**
	 * Pans the zoomed view from the accelerometer, scaled by the time since the last frame.
	 */
	private void updateHoldPan() {
		if (zoomed == true) {
			// Deltas over 100 ms are skipped, so the first frame after a pause or a state change
			// does not jump the camera.
			long deltaTime = frameTime - previousFrameTime;
			if (deltaTime <= 100) {

				// Holding cuts the pan speed to a third, which gives finer aim.
				if (holding) {
					moveSpeed = 1.0f;
				} else {
					moveSpeed = 3.0f;
				}

				float inputX;
				float inputY;

				// Tilt relative to the reading taken when zooming in
				float sensReference = sensorRef;

                // The horizontal tilt is clamped to plus or minus 1.4, and the vertical tilt
                // relative to sensorRef to plus or minus 1.
                if (sensorX > 1.4f) {
                    inputX = 1.4f;
                } else if (sensorX < -1.4f) {
                    inputX = -1.4f;
                } else {
                    inputX = sensorX;
                }

				if (sensorY - sensReference > 1.0f) {
					inputY = 1.0f;
				} else if (sensorY - sensReference < -1.0f) {
					inputY = -1.0f;
				} else {
					inputY = sensorY - sensReference;
				}

				// With sensorX at 2.0 (clamped to 1.4), no hold, a 16 ms frame and uniformScale 1,
				// the x move is 1.4*3*16*0.068, about 4.57 pixels; the vertical move has an extra
				// factor of 0.8.
				moveCamera(inputX * moveSpeed * deltaTime * panSpeed, inputY
						* moveSpeed * deltaTime * panSpeed * 0.8f);

			}
		}
	}

	/**
	 * Moves the slide icon while a hold runs and brings it back afterwards; it is called every
	 * frame in states 2 and 5.
	 */
	private void updateSlide() {
		float elapsedTimeMs = frameTime - previousFrameTime;

		if (holding) {

			slideOffset += elapsedTimeMs * slideInSpeed;
			// Reaching slideRange ends the hold; since slideInSpeed is slideRange/5000, a hold
			// lasts at most 5000 ms whatever the scale.
			if (slideOffset >= slideRange) {
				releaseHold();

			}
		} else if (panReady != true) {

			// After release the icon returns at slideRange/3000 per ms, and panReady comes back
			// only when it reaches 0, so a new hold has to wait up to 3000 ms.
			slideOffset -= elapsedTimeMs * slideOutSpeed;

			if (slideOffset <= 0f) {
				panReady = true;
			}
		}
		// setTranslate replaces the matrix each frame, so the offset never builds up in it.
		slideMatrix.setTranslate(0f, slideOffset);
	}

	/**
	 * Clears the flag only; cameraMatrix keeps its values until the next zoomTo overwrites them.
	 */
	private void unzoom() {
		zoomed = false;
	}

	/**
	 * Ends a hold and restores the music volume that startHold lowered; it is called on pointer up
	 * and when the slide runs out.
	 */
	private void releaseHold() {
		Logger.logWithTag("hold off", "hold off");
		holding = false;

		holdPointerId = -1;

		SoundManager.restoreBgmVolume();
	}


	/**
	 * Rebuilds the saved sprites from OBJ.sav by spawning one at each saved position id. Only the
	 * position is restored, so a type-0 point rolls its animal again.
	 */
	private boolean loadPersons() {
		boolean success = true;
		ObjectInputStream objectInStream = null;
		FileInputStream fstream = null;
		try {
			fstream = context.openFileInput("OBJ.sav");
			objectInStream = new ObjectInputStream(fstream);
			SpriteParams[] savedParams = (SpriteParams[]) objectInStream
					.readObject();
			int person_i;
			// Null entries are skipped; savePersons leaves trailing nulls for the sprites it chose
			// not to save.
			for (person_i = 0; person_i < savedParams.length; person_i++) {
				if (savedParams[person_i] != null) {
					addPerson(savedParams[person_i].id);
				}

			}
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>reload person>>>>>>>>>>>>>>>>");
			System.out.println(savedParams);
		} catch (Exception e) {
			// Any read failure deletes both save files, so a broken save is not tried again.
			context.deleteFile("SNIPER.sav");
			context.deleteFile("OBJ.sav");
			e.printStackTrace();
			success = false;
		} finally {
			try {
				if (objectInStream != null) {
					objectInStream.close();
				}
				if (fstream != null) {
					fstream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return success;
	}

	/**
	 * Draws the top bar, one icon per remaining life, the timer and the score, all on top of the
	 * scene.
	 */
	private void drawStatusBar(Canvas canvas) {

		canvas.drawBitmap(TextureLoader.titleBanner, null, topBar, null);

		// One icon per remaining life
		for (int i = 0; i < lives; i++) {
			// Icons sit one step of iconWidth+iconGap apart; in base units the x values are 11,
			// 39, 67 and so on.
			canvas.drawBitmap(TextureLoader.buttonNormal, iconStartX
					+ (iconWidth + iconGap) * i, iconStartY, null);
		}

		drawTimer(canvas);
		drawScore(canvas);
	}

	/**
	 * Draws the scope frame over the zoomed scene: it advances the shake, paints black outside
	 * zoomRect, and then draws the scope bitmap and the controls, all inside the shake transform.
	 */
	private void drawScene(Canvas canvas) {
		// One shake step is taken per call to drawScene, which runs only in zoomed frames.
		if (shaking) {

			shakeScreen();

		}


		canvas.save();

		canvas.concat(shakeMatrix);


		canvas.save();

		// The DIFFERENCE clip limits the black fill to the area outside the scope square.
		canvas.clipRect(zoomRect, Region.Op.DIFFERENCE);

		canvas.drawColor(0xff000000);
		canvas.restore();


		// The bitmap depends on whether a hold is running: the small scope while holding, the
		// large one otherwise.
		if (holding) {

			canvas.drawBitmap(TextureLoader.backgroundSmall, null, boardRect, null);
		} else {

			canvas.drawBitmap(TextureLoader.backgroundLarge, null, boardRect, null);
		}

		// The overlay is drawn inside the shake transform, so the controls shake with the scope.
		drawOverlay(canvas);

		canvas.restore();
	}

	/**
	 * Draws the slide icon, the side panel, the fire, reload and hold controls, and the bullet; it
	 * also re-arms firing, which happens only in zoomed frames because only drawScene calls this.
	 */
	private void drawOverlay(Canvas canvas) {
		drawSlideIcon(canvas);

		canvas.drawBitmap(TextureLoader.panelTop, null, leftPanel, null);

		long now = System.currentTimeMillis();
		// Firing re-arms only after 1000 ms and with no finger on the fire button, so holding the
		// button down does not repeat shots.
		if (!canFire && (now - lastFireTime) > 1000 && firePointerId == -1) {
			canFire = true;
		}

		if (canFire) {
			canvas.drawBitmap(TextureLoader.iconHeart, null, fireButton, null);
		} else {

			canvas.drawBitmap(TextureLoader.iconCoin, null, fireButton, null);
		}

		// reloadButton is hidden while a pointer holds the fire button.
		if (firePointerId == -1) {
			canvas.drawBitmap(TextureLoader.iconGem, null, reloadButton, null);
		}

		if (panReady == true) {
			canvas.drawBitmap(TextureLoader.panelBottom, null, holdIcon, null);

		}
		// In zoomed frames drawBullet both moves and draws the bullet, while updateBulletAnimation
		// only moves it in unzoomed frames.
		if (bulletActive == true) {
			drawBullet(canvas);

		}

	}

	/**
	 * Draws the slide icon under slideMatrix, inside save and restore so the translation does not
	 * reach later draws.
	 */
	private void drawSlideIcon(Canvas canvas) {
		canvas.save();
		canvas.concat(slideMatrix);
		canvas.drawBitmap(TextureLoader.iconStar, null, slideIconRect, null);
		canvas.restore();
	}

	/**
	 * Spawns sprites at random free positions; each type slot
	 * covers the positions from its start index to the next one.
	 */
	private void findPosition(int types) {
		// The occupancy is rebuilt from the living sprites only, so a slot whose sprite has just
		// been removed counts as free.
		Arrays.fill(typeOccupied, false);
		// Mark the slots of the living sprites as taken
		if (!sprites.isEmpty()) {
			// getTypeNumForPosition maps each sprite's position id back to the slot that contains
			// it.
			int person_i;
			for (person_i = 0; person_i < sprites.size(); person_i++) {
				int positionId = ((com.prilevel.sprite.Sprite) sprites.get(person_i))
						.getId();
				int slot = getTypeNumForPosition(positionId);

				typeOccupied[slot] = true;

			}
		}


		// A request below the slot count picks that many distinct free slots at random, one sprite
		// each; if fewer slots are free, fewer sprites spawn.
		if (types < typeStarts.length){

			freeSlots.clear();
			chosenSlots.clear();
			int i;
			for (i = 0; i < typeStarts.length; i++) {

				if (typeOccupied[i] == false) {
					freeSlots.add(i);
				}
			}

			// Removing each chosen slot from freeSlots makes the picks distinct.
			for (i = 0; i < types; i++) {


				if (!freeSlots.isEmpty()) {
					int index = random.nextInt(freeSlots.size());
					Logger.logWithTag("random index", index + "");
					Logger.logWithTag("tmpa.get(index)", freeSlots.get(index) + "");

					// remove(int) returns the boxed slot number, which is added to chosenSlots.
					chosenSlots.add(freeSlots.remove(index));
				}

			}

			int j;
			for (j = 0; j < chosenSlots.size(); j++) {
				Logger.logWithTag("--", chosenSlots.get(j)+"");
				int x = (Integer) chosenSlots.get(j);
				int offset;
				int scope;
				// A slot that is not the last one ends where the next starts; random.nextInt needs
				// that span to be above zero, so typeStarts must be strictly increasing.
				if (x < typeStarts.length-1) {
					offset = typeStarts[x];
					scope = typeStarts[x + 1] - typeStarts[x];
					int tmpPostion = random.nextInt(scope) + offset;
					Logger.logWithTag("tmpPostion", tmpPostion + "");
					// A position equal to lastRemovedSlot is never used directly and goes to the
					// forward search below.
					if (tmpPostion != lastRemovedSlot){
						if (!positionOccupied[tmpPostion]) {

							addPerson(tmpPostion);
						}else{
							// The search steps forward and wraps within the slot. For a slot
							// covering positions 4 to 7 with 6 and 7 taken, it starts at 6, passes
							// 7, wraps to 4 and spawns there; if every position is taken it comes
							// back to 6 and nothing spawns.
							int k = tmpPostion;

							// Step to the next free position, wrapping within the slot
							while(k == lastRemovedSlot ||positionOccupied[k]){
								Logger.logWithTag("has", "hasperson");
								k++;

								// The wrap returns to the slot's first position when the search
								// reaches the next slot's start.
								if (k == (typeStarts[x + 1])) {
									k = typeStarts[x];
								}

								// Coming back to the starting position means the whole slot was
								// tried without finding a place.
								if(k == tmpPostion){
									break;
								}

							}

							// k differs from tmpPostion only when the search broke on a usable
							// position.
							if (k != tmpPostion) {
								addPerson(k);
							}
						}
					}else{
						// When the random pick equals lastRemovedSlot, the same wrapping search
						// looks for another position in the slot.
						int k = tmpPostion;

						while(k == lastRemovedSlot ||positionOccupied[k]){
							Logger.logWithTag("has", "hasperson");
							k++;

							if (k == (typeStarts[x + 1])) {
								k = typeStarts[x];
							}

							if(k == tmpPostion){
								break;
							}

						}

						if (k != tmpPostion) {
							addPerson(k);
						}

					}


				} else {
					// The last slot runs to the end of spawnPoints, so its last start must lie
					// below spawnPoints.length for nextInt to accept the span.
					offset = typeStarts[x];
					scope = spawnPoints.length-typeStarts[x];
					int tmpPostion = random.nextInt(scope) + offset;
					// This branch repeats the position choice for the last slot, wrapping at
					// spawnPoints.length instead of at the next start.
					if (tmpPostion != lastRemovedSlot){
						if (!positionOccupied[tmpPostion]) {

							addPerson(tmpPostion);
						}else{
							int k = tmpPostion;

							// The search wraps back to typeStarts[x] at the end of the array.
							while(k == lastRemovedSlot || positionOccupied[k]){
								k++;
								if (k == spawnPoints.length) {
									k = typeStarts[x];
								}
								if(k == tmpPostion){
									break;
								}

							}

							if (k != tmpPostion) {
								addPerson(k);
							}
						}

					}else{
						int k = tmpPostion;

						while(k == lastRemovedSlot || positionOccupied[k]){
							k++;
							if (k == spawnPoints.length) {
								k = typeStarts[x];
							}
							if(k == tmpPostion){
								break;
							}

						}

						if (k != tmpPostion) {
							addPerson(k);
						}
					}

				}

			}

		}else if(types == typeStarts.length){


			// A request equal to the slot count gives every free slot one sprite, while slots that
			// already hold a sprite get none.
			int i;
			// Each slot is handled on its own, so the number spawned equals the number of free
			// slots.
			for ( i = 0; i < typeStarts.length; i++) {

				int tmpPostion;
				// Non-last slots end at the next start, and the last slot at spawnPoints.length,
				// as in the branch above.
				if(i < typeStarts.length-1){
					// An occupied slot is skipped entirely.
					if(typeOccupied[i] == false){
						int offset;
						int scope;
						offset = typeStarts[i];
						scope = typeStarts[i+1] - typeStarts[i];
						tmpPostion = random.nextInt(scope)+ offset;

						if (tmpPostion != lastRemovedSlot){
							if (!positionOccupied[tmpPostion]) {

								addPerson(tmpPostion);

							}else{
								int k = tmpPostion;

								while(k == lastRemovedSlot ||positionOccupied[k]){
									k++;

									if (k ==typeStarts[i+1]) {
										k = typeStarts[i];

									}

									if(k == tmpPostion){
										break;
									}

								}

								if (k != tmpPostion) {
									addPerson(k);

								}
							}
						}else{
							int k = tmpPostion;

							while(k == lastRemovedSlot ||positionOccupied[k]){
								k++;

								if (k ==typeStarts[i+1]) {
									k = typeStarts[i];

								}

								if(k == tmpPostion){
									break;
								}

							}

							if (k != tmpPostion) {
								addPerson(k);

							}

						}
					}

				}else{
					// The last slot gets the same treatment with its range running to the end of
					// spawnPoints.
					if(typeOccupied[i] == false){
						Logger.logWithTag("level.positions.length -typeNum[i]", (spawnPoints.length-typeStarts[i])+"");
						int offset =typeStarts[i];
						int scope = spawnPoints.length-typeStarts[i];
						tmpPostion = random.nextInt(scope)+ offset;

						if (tmpPostion != lastRemovedSlot){


							if (!positionOccupied[tmpPostion]) {
								addPerson(tmpPostion);
							}else{

								int k = tmpPostion;

								while(k == lastRemovedSlot ||positionOccupied[k]){
									k++;

									if (k ==spawnPoints.length) {
										k = typeStarts[i];

									}

									if(k == tmpPostion){
										break;
									}

								}

								if (k != tmpPostion) {
									addPerson(k);

								}

							}


						}else{
							int k = tmpPostion;

							while(k == lastRemovedSlot ||positionOccupied[k]){
								k++;

								if (k ==spawnPoints.length) {
									k = typeStarts[i];

								}

								if(k == tmpPostion){
									break;
								}

							}

							if (k != tmpPostion) {
								addPerson(k);

							}

						}
					}

				}

			}
		}else if(types > typeStarts.length){
			// A request above the slot count is split: for 7 with 5 slots, the call with 2 fills
			// two slots, and then the call with 5 fills only the slots still free, so at most one
			// sprite lands per slot.
			findPosition(types - typeStarts.length);
			findPosition(typeStarts.length);

		}
	}

	/**
	 * Sets up the scale-dependent layout, the fonts, the paints and the helpers; it is called only
	 * from the constructor, because the scaling steps change fields in place.
	 */
	private void init() {

		resources = context.getResources();
		decodeOptions = new BitmapFactory.Options();
        // inScaled false decodes level bitmaps at their stored size rather than at screen density.
        decodeOptions.inScaled=false;

		// uniformScale is the smaller scale, so scaleX 1.5 with scaleY 1.2 gives 1.2; things that
		// must stay square, such as the scope and the fonts, use it.
		uniformScale = scaleX < scaleY ? scaleX : scaleY;
		noScale = false;
		// Scales within rounding distance of 1 are treated as exactly 1
		{
			// Values within 0.00001 of 1 are snapped to exactly 1, and noScale is set only when
			// both axes snap.
			boolean xOne = false;
			boolean yOne = false;
			if(scaleX > 0.99999 && scaleX < 1.00001){
				scaleX = 1.0f;
				xOne = true;
			}
			if(scaleY > 0.99999 && scaleY < 1.00001){
				scaleY = 1.0f;
				yOne = true;
			}

			if(xOne && yOne)
				noScale = true;

		}

		// The random generator is seeded from the clock, so spawns and hit rolls differ from run
		// to run.
		random = new Random(System.currentTimeMillis());

		screenRect = new RectF(0,0,screenWidth,screenHeight);

		// Scale UI rectangles to device resolution
		scaleRects();
		// Initialize camera and zoom regions
		initBounds();
		camera = new Camera();
		// Set camera pan limits
		initCameraValues();
		// Initialize animation speeds
		updateSpeeds();

		scaleLifeIcons();

		// fontSize must be scaled before the paints take it, and before fontHeight is measured
		// from the timer paint.
		fontSize *= uniformScale;

		// Initialize timer text paint
		timerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/amerh.ttf");
		timerPaint.setTypeface(typeface);
		timerPaint.setTextSize(fontSize);

		// Initialize score text paint
		scorePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		scorePaint.setTypeface(typeface);
		scorePaint.setTextSize(0.8f * fontSize);
		scorePaint.setColor(Color.rgb(102, 24, 0));
		// Adjust text Y position

		Paint.FontMetrics fontMetrics = timerPaint.getFontMetrics();
		// top is negative, so leading minus top rounds up to a positive height above the baseline,
		// which is then added to the text y values.
		fontHeight = (int) Math.ceil(fontMetrics.leading
				- fontMetrics.top);

		timerX = timerX * scaleX;
		timerY = timerY * scaleY;

		// timerY and scoreY are scaled first and then pushed down by fontHeight, so the text tops
		// sit near the scaled base positions.
		timerY += fontHeight;
		Logger.logWithTag("mFontHeight-------------,", fontHeight + "");
		scoreX = scoreX * scaleX;
		scoreY = scoreY * scaleY;
		scoreY += fontHeight;
		filterPaint.setFilterBitmap(true);

		// Initialize vibration helper
		vibrateHelper = new VibrateHelper(context);
		// panSpeed scales by uniformScale, so a pan covers about the same share of the scene on
		// any screen.
		panSpeed *= uniformScale;
		hitTextSize *= uniformScale;
		hitTextX *= scaleX;
		hitTextY *= scaleY;
		// Initialize hit text paint
		hitTextPaint.setTypeface(typeface);
		hitTextPaint.setTextSize(hitTextSize);
		hitTextPaint.setColor(Color.WHITE);

		scaleShakeOffsets();


		// apiLevel is parsed from Build.VERSION.SDK, and onTouch uses it to choose between the
		// multi-touch handler and the single-touch one.
		apiLevel = Integer.parseInt(Build.VERSION.SDK);
		Logger.logWithTag("API_LEVEL",apiLevel + "");
	}

	/**
	 * Scales the life icon position, size and gap in place, once.
	 */
	private void scaleLifeIcons() {
		iconStartX *= scaleX;
		iconStartY *= scaleY;

		iconWidth *= scaleX;
		iconHeight *= scaleY;

		iconGap *= scaleX;


	}

	/**
	 * Scales the four shake keyframes in place, x by scaleX and y by scaleY.
	 */
	private void scaleShakeOffsets() {
		shakeX1 *= scaleX;

		shakeX2 *= scaleX;

		shakeX3 *= scaleX;

		shakeX4 *= scaleX;


		shakeY1 *= scaleY;
		shakeY2 *= scaleY;
		shakeY3 *= scaleY;
		shakeY4 *= scaleY;
	}

	/**
	 * Applies scaleRect to each fixed UI rectangle, once, during init.
	 */
	private void scaleRects() {
		scaleRect(fireButton);
		scaleRect(reloadButton);
		scaleRect(leftPanel);
		scaleRect(holdIcon);

		scaleRect(topBar);
		scaleRect(slideIconRect);
		scaleRect(holdArea);
		scaleRect(bulletRect);

		scaleRect(markerRect);
		scaleRect(timerRect);

		scaleRect(sceneRect);
		scaleRect(soundRect);

		scaleRect(lifeRect);
		scaleRect(bannerRect);
		scaleRect(titleRect);
		scaleRect(bannerThreeRect);
		scaleRect(bannerTwoRect);
		scaleRect(bannerFourRect);


	}

	/**
	 * Scales a rectangle in place; calling it twice on the same rectangle would scale it twice.
	 */
	private void scaleRect(RectF rect) {
		rect.left *= scaleX;
		rect.top *= scaleY;
		rect.right *= scaleX;
		rect.bottom *= scaleY;

	}

	/**
	 * Derives the slide speeds from the scaled range, so the timing does not depend on the screen
	 * size.
	 */
	private void updateSpeeds() {
		slideRange *= scaleY;
		// With scaleY 1, slideRange is 120, giving 0.024 per ms in (5000 ms to fill) and 0.04 per
		// ms out (3000 ms to empty).
		slideInSpeed = slideRange / 5000.0f;
		slideOutSpeed = slideRange / 3000.0f;
	}

	/**
	 * Sets the clamp range that moveCamera applies to the translation of cameraMatrix, scaled to
	 * the screen.
	 */
	private void initCameraValues() {
		maxTransX = 160f*scaleX;
		minTransX = -1978.1819f*scaleX;
		maxTransY = 0f*scaleY;
		minTransY = -1085.909f*scaleY;
	}


	/**
	 * Fades the combo text by 8 alpha per frame, so it shows for 32 frames after a scoring hit.
	 */
	private void drawHitCombo(Canvas canvas) {
		if (hitTextVisible == true) {
			hitTextPaint.setAlpha(hitTextAlpha);
			// The paint takes the alpha before it drops, and reaching 0 or below hides the text
			// and resets it to 255 for the next hit.
			hitTextAlpha -= 8;
			if (hitTextAlpha <= 0) {
				hitTextAlpha = 255;
				hitTextVisible = false;
			}

			// Nothing is drawn while combo is 0, even if the fade is still running.
			if (combo != 0)
				canvas.drawText(String.valueOf(combo) + " HITS", hitTextX, hitTextY, hitTextPaint);
		}


	}

	/**
	 * Adds points by hit result: 10 for 3, 5 for 2 and 2 for 4.
	 */
	private void addScore(int scoreType) {
		switch (scoreType) {
			case 3:
				score += 10;
				break;
			case 2:
				score += 5;
				break;
			case 4:
				score += 2;
				break;
		}
		// killCount rises on every call, so it counts scoring hits only.
		killCount++;
	}

	/**
	 * Creates the sprite for a spawn point from the point's type, inserts it into sprites in
	 * bottom-edge order, and marks the position taken.
	 */
	private void addPerson(int tmpPostion) {
		int tmp_i = 0;
		int type = spawnPoints[tmpPostion].type;
		Logger.log("person id :: " + type);

		com.prilevel.sprite.Sprite person;
		// Type 0 points pick among three animals with chances of roughly a third each.
		if (type == 0) {
			float value = random.nextFloat();
			if (value < 0.33) {
				person = new RabbitSprite(0, tmpPostion,
						spawnPoints[tmpPostion].x, spawnPoints[tmpPostion].y,
						spawnPoints[tmpPostion].width,
						spawnPoints[tmpPostion].height, this);
			} else if (value < 0.66) {
				person = new FoxSprite(0, tmpPostion,
						spawnPoints[tmpPostion].x, spawnPoints[tmpPostion].y,
						spawnPoints[tmpPostion].width,
						spawnPoints[tmpPostion].height, this);
			} else {
				person = new DeerSprite(0, tmpPostion,
						spawnPoints[tmpPostion].x, spawnPoints[tmpPostion].y,
						spawnPoints[tmpPostion].width,
						spawnPoints[tmpPostion].height, this);
			}


		} else if (type == 4) {
			person = new CloudSprite(4, tmpPostion,
					spawnPoints[tmpPostion].x, spawnPoints[tmpPostion].y,
					spawnPoints[tmpPostion].width,
					spawnPoints[tmpPostion].height, uniformScale, this);
		} else if (type == 5) {
			person = new Lurker(5, tmpPostion,
					spawnPoints[tmpPostion].x, spawnPoints[tmpPostion].y,
					spawnPoints[tmpPostion].width,
					spawnPoints[tmpPostion].height, this);
		} else if (type == 6) {
			person = new Ambusher(6, tmpPostion,
					spawnPoints[tmpPostion].x, spawnPoints[tmpPostion].y,
					spawnPoints[tmpPostion].width,
					spawnPoints[tmpPostion].height, this);
		} else if(type == 7){
			person = new Sentinel(7, tmpPostion,
					spawnPoints[tmpPostion].x, spawnPoints[tmpPostion].y,
					spawnPoints[tmpPostion].width,
					spawnPoints[tmpPostion].height, this);
		}else if (type == 8) {
			person = new Popper(8, tmpPostion,
					spawnPoints[tmpPostion].x, spawnPoints[tmpPostion].y,
					spawnPoints[tmpPostion].width,
					spawnPoints[tmpPostion].height, this);
		}else {
			// Any type without its own branch is logged and made a HideTarget with type 9.
			Logger.log("error person id :: " + type);

			person = new HideTarget(9, tmpPostion,
					spawnPoints[tmpPostion].x, spawnPoints[tmpPostion].y,
					spawnPoints[tmpPostion].width,
					spawnPoints[tmpPostion].height, this);
		}


		// The insertion keeps sprites sorted by bottom edge. For bottoms 100 and 200, a new sprite
		// at 150 goes in at index 1, and one equal to an existing bottom goes after it.
		if (!sprites.isEmpty()) {

			// Keep the list sorted by bottom edge so nearer sprites draw last
			for (tmp_i = 0; tmp_i < sprites.size(); tmp_i++) {
				// The new bottom comes from the spawn point rather than from the sprite, so it
				// does not depend on the sprite's own size.
				float tBottom = spawnPoints[tmpPostion].y
						+ spawnPoints[tmpPostion].height;
				if (tBottom < ((com.prilevel.sprite.Sprite) sprites.get(tmp_i)).getBottom()) {
					sprites.add(tmp_i, person);
					break;
				}
			}
			// Reaching the end of the list means no sprite lies lower on screen, so the new one is
			// appended.
			if (tmp_i == sprites.size()) {
				sprites.add(person);
			}

		} else {
			sprites.add(person);

		}
		// aliveCount and spawnedCount both rise here, so restored sprites count toward both unless
		// the caller resets them.
		aliveCount++;

		// Marking the position keeps findPosition from placing a second sprite there.
		positionOccupied[tmpPostion] = true;

		spawnedCount++;
	}

	/**
	 * Draws in list order, which is back to front because the list is sorted by bottom edge.
	 */
	private void drawPersons(Canvas canvas) {
		if (sprites.isEmpty()) {
			Logger.logWithTag("no Enemies on draw", "no enemies");
		} else {
			int tmp_x = 0;
			while (tmp_x < sprites.size()) {
				((com.prilevel.sprite.Sprite) sprites.get(tmp_x)).draw(canvas);
				tmp_x++;
			}
		}
	}

	/**
	 * Decodes the background for levelIndex 0 to 14; any other index only logs and leaves
	 * boardBitmap unchanged.
	 */
	private void loadLevelBitmap() {
				switch(levelIndex){

						case 0:boardBitmap = BitmapFactory.decodeResource(resources, R.drawable.old_bridge, decodeOptions);break;
						case 1:boardBitmap = BitmapFactory.decodeResource(resources, R.drawable.old_bus_stop, decodeOptions);break;
						case 2:boardBitmap = BitmapFactory.decodeResource(resources, R.drawable.old_castle, decodeOptions);break;
						case 3:boardBitmap = BitmapFactory.decodeResource(resources, R.drawable.sun_bridge, decodeOptions);break;
						case 4:boardBitmap = BitmapFactory.decodeResource(resources, R.drawable.sun_bus_stop, decodeOptions);break;
						case 5:boardBitmap = BitmapFactory.decodeResource(resources, R.drawable.sun_castle, decodeOptions);break;
						case 6:boardBitmap = BitmapFactory.decodeResource(resources, R.drawable.sun_yard, decodeOptions);break;
						case 7:boardBitmap = BitmapFactory.decodeResource(resources, R.drawable.sun_negative, decodeOptions);break;
						case 8:boardBitmap = BitmapFactory.decodeResource(resources, R.drawable.sun_factory, decodeOptions);break;
						case 9:boardBitmap = BitmapFactory.decodeResource(resources, R.drawable.old_desert, decodeOptions);break;
						case 10:boardBitmap = BitmapFactory.decodeResource(resources, R.drawable.old_pond, decodeOptions);break;
						case 11:boardBitmap = BitmapFactory.decodeResource(resources, R.drawable.old_snow_hill, decodeOptions);break;
						case 12:boardBitmap = BitmapFactory.decodeResource(resources, R.drawable.pond_trees, decodeOptions);break;
						case 13:boardBitmap = BitmapFactory.decodeResource(resources, R.drawable.sunset_city, decodeOptions);break;
						case 14:boardBitmap = BitmapFactory.decodeResource(resources, R.drawable.sunset_docks, decodeOptions);break;
						// The default case leaves boardBitmap as it was, which is null after
						// release.
						default:Logger.logWithTag("LevelNUm", "null");
				}
			}

	/**
	 * Ends the level as lost, unless it was already won, and records the score; drawTimer calls it
	 * on each frame after time runs out, and drawDamageFlash calls it when lives are gone.
	 */
	private void gameOver() {

		// state is set before endLevel, so release, which endLevel calls, deletes the saves
		// instead of writing them.
		if (state != 4) {
			state = 3;
		}

		long elapsedTime = System.currentTimeMillis() - startTime;
		Logger.logWithTag("levelUsedTimew::" + levelIndex, "^^^^^^^^^^^^^^^^^^^^" + elapsedTime / 1000);
		Logger.logWithTag("health","^^^^^^^^^^^^^^^^^^^^" + lives);

		// resultShown limits endLevel to the first of these repeated calls.
		if(resultShown == false){
			endLevel();
            resultShown = true;
		}
		// The carried-over score is cleared, so the next level starts from 0 once the story score
		// has been recorded.
		GameSettings.setCurrentScore(0);
		GameSettings.recordStoryScore(score);
      
		// Saves are deleted on each call, so a lost level cannot be resumed.
		deleteSaves();

	}

	/**
	 * Removes sprites in state 5, frees their positions and records the last freed one, and counts
	 * shooters for checkShot.
	 */
	private void removeDeadPersons() {
		shooterCount = 0;
		if (sprites.isEmpty()) {
			Logger.logWithTag("no Enemies", "-----------------  Fuck no Enemies!");
		} else {
			int index = 0;
			while (index < sprites.size()) {
				int currentState = ((com.prilevel.sprite.Sprite) sprites.get(index)).getState();
				// After a removal the index is left as it is, because the next sprite has moved
				// into the current place.
				if (currentState == 5) {
					positionOccupied[((com.prilevel.sprite.Sprite) sprites.get(index)).getId()] = false;
					lastRemovedSlot = ((com.prilevel.sprite.Sprite) sprites.get(index)).getId();
					aliveCount--;
					sprites.remove(index);
					continue;
				}
				// Only sprites in state 3 with motion 0 count as shooters for the main hit roll.
				if (currentState == 3 && ((com.prilevel.sprite.Sprite) sprites.get(index)).getMotion() == 0) {
					shooterCount++;
				}
				index++;
			}

		}
	}


	private void updatePersons() {
		if (!sprites.isEmpty()) {
			int person_i;
			for (person_i = 0; person_i < sprites.size(); person_i++) {
				((com.prilevel.sprite.Sprite) sprites.get(person_i)).changeStatus();
			}
		}

	}

	/**
	 * Returns the slot that holds a position, the last i with typeStarts[i] <= position; for
	 * typeStarts {0, 4, 9}, position 6 gives slot 1.
	 */
	private int getTypeNumForPosition(int position) {
		int i = 0;
		while (i < typeStarts.length && position >= typeStarts[i]) {
			i++;
		}
		return i - 1;
	}

	/**
	 * Once every spawn is used and none are alive, updateTimer runs every frame until the result
	 * shows.
	 */
	private void checkLevelClear() {
		if ((aliveCount == 0) && (totalEnemies == spawnedCount)) {
            updateTimer();
		}
 	}


	/**
	 * Freezes the remaining time when the level is cleared, waits 100 frames, then moves state 2
	 * to 4, adds the bonuses and shows the result.
	 */
	private void updateTimer(){
		// The remaining time is captured only on the first frame of the wait, so the bonus uses
		// the moment of the clear.
		if (!timeCaptured) {  
		    long now = System.currentTimeMillis();	    
		    remainingTime = levelTimeLimit - (now - startTime);
		    timeCaptured = true;
		}
		 
		// Wait 100 frames before showing the level result
		tickCounter++;
		// On the 100th frame the counter and the capture flag reset for the next level.
		if(tickCounter >= 100)
		{
			tickCounter = 0;
			timeCaptured = false;

			// Only state 2 moves on to 4, so a level already lost stays lost.
			if (state == 2) {
				{
					state = 4;
					healthBonus = lives*100;
					// With 3 lives and 45678 ms left, healthBonus is 300 and timeBonus 45*10 =
					// 450, adding 750; the whole seconds are cut before multiplying.
					timeBonus = ( (int)(remainingTime / 1000) *10);
                    score +=(healthBonus + timeBonus);
					GameSettings.setCurrentScore(score);
					GameSettings.setLevel(levelIndex + 1);
					if(resultShown == false){
						endLevel();
						resultShown = true;
					}

					deleteSaves();
				}

			}
		} 
	}

	private void spawnIfNeeded() {
		if (aliveCount == 0 && ((totalEnemies) <= (spawnedCount))) {
			// the level is clear: checkLevelClear counts its frames
		} else if (aliveCount <= 1) {
			// New sprites are requested only when at most one is alive and some spawns are left.
			int spawnCount;

			int extras = 0;
			// With more spawns left than slots, a batch of slots+0..2-3 is spawned for 5 or fewer
			// slots (1 to 3 for 4 slots), or slots+0..3-5 otherwise (2 to 5 for 7 slots); near the
			// end the exact remainder is spawned.
			if (totalEnemies -spawnedCount > typeStarts.length) {
				if (typeStarts.length <= 5) {
					extras = random.nextInt(3);
					spawnCount = typeStarts.length + extras - 3;
				} else {
					extras = random.nextInt(4);
					spawnCount = typeStarts.length + extras - 5;
				}
			} else {
				spawnCount = totalEnemies - spawnedCount;
			}

			// A count of 0 is skipped, and a negative one spawns nothing in findPosition, so the
			// check simply repeats on the next frame.
			if(spawnCount != 0){
				findPosition(spawnCount);
			}
		}

	}

	/**
	 * Rolls whether the player is hit, in cycles that start at lastEventTime: type-7 sprites can
	 * hit within shotWindow, and other shooters get one roll in the following 1000 ms.
	 */
	private void checkShot(){


		if (state == 5) {
			return;
		}


		// With a shotWindow of 6500, milliseconds 0 to 6499 allow only the type-7 checks, 6500 to
		// 7499 allow the main roll, and from 7500 the cycle restarts.
		long now = System.currentTimeMillis();
		// A gap of over 10 s, as on the first call of a level, starts a new cycle without any
		// roll.
		if((now - lastEventTime) > 10000 ){
			lastEventTime = now;
		}else if ((now - lastEventTime) < shotWindow)
		{
			if (!sprites.isEmpty()) {
				int person_i;
				for (person_i = 0; person_i < sprites.size(); person_i++) {

                    // Each frame, each type-7 sprite in state 3 with motion 2 adds one count.
                    if(((com.prilevel.sprite.Sprite)sprites.get(person_i)).getState() == 3
                            && ((com.prilevel.sprite.Sprite)sprites.get(person_i)).getMotion() == 2
                            && ((com.prilevel.sprite.Sprite)sprites.get(person_i)).getType() == 7) {

						pendingHits++;

						// Below 12 counts the whole check ends for this frame, so the other
						// sprites are not looked at.
						if (pendingHits < 12) {
							return;
						}

						// At 12 counts there is a 15% roll for a hit; the count resets whether or
						// not the roll hits.
						if (random.nextFloat() < 0.15) {
							playerHit = true;
							lives--;

							Logger.logWithTag("BeenShoot", "-------------BeenShot");
							Logger.logWithTag("currentTime", System.currentTimeMillis() + "");

							vibrateHelper.vibrate();
                            if(lives == 0){
                                state = 5;
                            }
							SoundManager.queueSound(13);
							lastEventTime = System.currentTimeMillis();
							pendingHits = 0;
						}
						// The count resets after every roll, so the next roll needs another 12
						// matches.
						pendingHits = 0;
                    }
				}
			}

		}else if ((now - lastEventTime) < (shotWindow + 1000))
		{

			// With no shooters present the cycle keeps running past this range, and the else
			// branch below restarts it.
			if (!sprites.isEmpty() && shooterCount > 0) {
				
				// One roll against hitChance is made per cycle, and the cycle restarts whether or
				// not it hits.
				if (random.nextFloat() < hitChance) {

					playerHit = true;
					lives--;

					Logger.logWithTag("BeenShoot", "-------------BeenShot");
					Logger.logWithTag("currentTime", System.currentTimeMillis() + "");

					vibrateHelper.vibrate();

                    if(lives == 0){
                        state = 5;
                    }
					SoundManager.queueSound(13);
				}
				// Restarting here gives shooters a full shotWindow before their next roll.
				lastEventTime = System.currentTimeMillis();
			}

		}else{
			// Past shotWindow+1000 with no roll made, the cycle simply restarts.
			lastEventTime = System.currentTimeMillis();
		}

	}


	/**
	 * Resets the values that must not carry over between attempts; openBoard then reloads the
	 * score from GameSettings.
	 */
	private void resetGame() {
		lives = 5;
		resetHold();
		sprites.clear();
		killCount =0;
		score = 0;
		
		state = 2;

		damageFlashing = false;
		flashAlpha = opaqueAlpha;
		// a clear left before its result does not carry into this level
		timeCaptured = false;
		tickCounter = 0;
	}

	
	/**
	 * Starts a fresh level. resetGame sets state 2, loadLevel reads the level tables, and the
	 * background, the first spawns and the timer follow, in that order because spawning needs the
	 * level data.
	 */
	public void openBoard() {
		Logger.log("openning GameBoard");
		// Reset playing state values
		resetGame();


		// loadLevel replaces the score set to 0 by resetGame with GameSettings.currentScore, so
		// points carry over from the previous level.
		loadLevel();
		loadLevelBitmap();
		spawnEnemies();

		// The timer starts after spawning, so the time spent setting up does not count.
		startTimer();
		roundReady = false;
        
		hitTextVisible = false;
		combo = 0;
		
		// Sensor updates start only here, at game rate, and stop in release.
		sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);

		// Touches are dropped until the first frame of the new level has been drawn.
		inputReady = false;
		resultBoard.release();
		resultShown = false;
		musicPlayed  = false;
		unzoom();
	}


	/**
	 * Starts the clock at the current time and clears the paused elapsed time.
	 */
	public void startTimer() {
		startTime = System.currentTimeMillis();
		elapsedTime = 0;
	}

	/**
	 * Loads the level's tables and spawn layout from GameSettings and clears the position flags.
	 */
	private void loadLevel(){
		levelIndex = GameSettings.level;
		difficulty =  GameSettings.difficulty;
		// With three entries per level in the timing tables, difficulty must be 0, 1 or 2 to stay
		// within the level's own entries.
		hitChance = hitChances[levelIndex];
		levelTimeLimit = levelTimeLimits[levelIndex*3+difficulty];
		shotWindow = shotWindows[levelIndex*3+difficulty];
		level = LevelData.levels[levelIndex];
		spawnPoints = level.spawnPoints;
		spawnPointCount = spawnPoints.length;
		typeStarts = level.typeStarts;
		typeOccupied = new boolean[typeStarts.length];
		Arrays.fill(typeOccupied, false);
		totalEnemies = level.totalSpawns;
		int person_i;
		// Only the flags for this level's spawn points are cleared, as higher indices are never
		// used.
		for (person_i = 0; person_i < spawnPointCount; person_i++) {
			positionOccupied[person_i] = false;
		}
		aliveCount = 0;
		spawnedCount = 0;

		// The score comes from GameSettings, which a won level sets and gameOver clears.
		score = GameSettings.currentScore;
	}
	/**
	 * Fills every slot at the start, one sprite each.
	 */
	private void spawnEnemies(){
		findPosition(typeStarts.length);
	}
	
	/**
	 * Starts the music on the first gameplay frame after openBoard or resumeGame, and only when
	 * music is enabled in GameSettings.
	 */
	private void playBackgroundMusic(){
		// Start background music after first round begins
		if (!musicPlayed && GameSettings.isMusicOn()) {
			musicPlayed = true;

			SoundManager.playMusic(context, R.raw.music2, 0.4f);
			Logger.logWithTag("play background music", "play background music");
		}
	}

		
		
	/**
	 * Starts a hold: panReady is cleared so no new hold can begin until the slide returns, and the
	 * music volume is lowered.
	 */
	private void startHold(){
		Logger.logWithTag("hold on", "holdon");
		panReady = false;

		holding = true;
		SoundManager.duckBgmVolume();

	}

	/**
	 * Clears the hold and the slide state without touching the music volume.
	 */
	private void resetHold() {
		holding = false;
		panReady = true;
		slideOffset = 0.0f;

	}

	/**
	 * Frees the level's resources and decides what happens to the save: it is kept if the level is
	 * unfinished, otherwise deleted; endLevel calls this too.
	 */
	@Override
	public void release()
	{
		Logger.logWithTag("closeGameBoard", "----------------------closeing GameBoard");
		// After recycling, boardBitmap is null until loadLevelBitmap runs again.
		if (boardBitmap != null && (!boardBitmap.isRecycled()) ) {
			boardBitmap.recycle();
			boardBitmap = null;
		}
		
		resultBoard.release();

		sensorManager.unregisterListener(sensorListener, accelerometer);

		SoundManager.stopBgm();
		musicPlayed = false;

		// Keep the progress when leaving an unfinished level
		if(state == 2 && (sprites.size()>0 || totalEnemies - spawnedCount>0)){
			// pauseTimer stores the elapsed time before saveGame writes it.
			pauseTimer();
			saveGame();
		}else{
			deleteSaves();
		}

		System.gc();
	}

	/**
	 * Runs one frame: update first, then drawing that depends on state and zoom; states 2 and 5
	 * draw the game, states 3 and 4 draw the result board, and state 1 draws nothing.
	 */
	public void draw(Canvas canvas) {
		frameTime = System.currentTimeMillis();
		update();

		// State 5 keeps drawing the game after update has stopped, so the damage flash can finish
		// and call gameOver.
		if (state == 2 || state == 5 ) {
			playBackgroundMusic();
			updateSlide();
			canvas.drawColor(0xff000000);
			// The zoomed path draws the scene through cameraMatrix and then the scope frame; the
			// unzoomed path draws the scene at screen scale.
			if (zoomed == true) {


				// Panning runs before the scene is drawn, so this frame already shows the new
				// camera position.
				updateHoldPan();

				canvas.save();



				// cameraMatrix applies to the background and the sprites only; the flash, the
				// scope and the HUD are drawn after restore.
				canvas.concat(cameraMatrix);

				// background bitmap
				canvas.drawBitmap(boardBitmap, null, screenRect, null);
				drawPersons(canvas);
				canvas.restore();

				// playerHit is a one-frame signal from checkShot, turned here into a flash that
				// starts at alpha 200.
				if (playerHit) {
					damageFlashing = true;
					playerHit = false;
					flashAlpha = 200;
				}

				if (damageFlashing) {
					drawDamageFlash(canvas);
				}
				// The scope is drawn after the flash, so it covers the flash outside the scope
				// window.
				drawScene(canvas);

			} else {

				// Unzoomed, the background is drawn with filtering across the whole screen, with
				// no camera transform.
				canvas.drawBitmap(boardBitmap, null, screenRect, filterPaint);

				drawPersons(canvas);


				if (playerHit) {
					damageFlashing = true;
					playerHit = false;
					flashAlpha = 200;
				}

				if (damageFlashing) {
					drawDamageFlash(canvas);

				}

				// Unzoomed frames only move the bullet and never draw it.
				if(bulletActive == true) {

					updateBulletAnimation();


				}

			}

			drawStatusBar(canvas);
			drawBanner(canvas);
			drawHitCombo(canvas);

			// previousFrameTime is updated only here, so frames in other states leave a gap that
			// updateHoldPan skips.
			previousFrameTime = frameTime;

		} else if (state != 1) {
			// States 3 and 4 draw the result board only after endLevel has shown it.
			if (state == 3) {
				if(resultShown == true){
					resultBoard.draw(canvas);
				}
			}else if (state == 4) {

				if(resultShown == true){
					resultBoard.draw(canvas);
				}
			}
		}

		// Any completed frame enables input, including frames in the result states.
		inputReady = true;
		
      }
	
	/**
	 * Fades the red flash by 5 alpha per frame, from 200 to 0 over 40 frames; on the 41st frame
	 * the alpha is below zero and the flash ends.
	 */
	private void drawDamageFlash(Canvas canvas) {
		// Draw semi-transparent red flash when hit
		
		flashAlpha -= 5;
		
		// The end of the flash is where a player with no lives left reaches gameOver.
		if (flashAlpha < 0) {
			flashAlpha = 200;
			damageFlashing = false;
			if(lives <= 0)
				gameOver();
		} else {
			canvas.drawColor(Color.argb(flashAlpha, 160, 13, 0));
		}
	}
	/**
	 * Draws the time remaining, calling gameOver once it is negative; while timeCaptured is set it
	 * repeats the last values.
	 */
	private void drawTimer(Canvas canvas) {
		long timeLeft = 0;
		if (!timeCaptured) {  
		    long now = System.currentTimeMillis(); 
		    long remaining = levelTimeLimit - (now - startTime);
		    
		    // A negative remainder leaves timeLeft at 0, so the display shows 0:00 while gameOver
		    // runs on each frame.
		    if(remaining<0){
		    	gameOver();
		    } else {
		    	timeLeft = remaining;
		    }
		    
			// The widths are cleared first, so digits left over from a longer earlier number do
			// not count.
			for(int i=0; i<10; i++){
				textWidths[i] = 0;
			}
			
			// Example: 12 345 ms shows "12:34", and 12 050 ms shows "12:05".
			secondsLeft = timeLeft / 1000;
			centiseconds = (timeLeft % 1000) / 10;
			// Only the seconds are measured, so the seconds end at timerX and the colon stays
			// fixed there as the digit count changes.
			timerPaint.getTextWidths(String.valueOf(secondsLeft), textWidths);
			// The sound plays only in the 40 ms just below 15% of the limit; for a 150000 ms limit
			// that is 22460 to 22500 ms, so a slow frame can miss it.
			if(timeLeft < levelTimeLimit * 0.15  && timeLeft > (levelTimeLimit * 0.15 - 40))
				SoundManager.queueSound(1);
		    
		}
		// The widths are summed over all 10 entries; the cleared entries add nothing.
		float textWidth = 0;
		for(int i=0; i<10; i++){
			textWidth += textWidths[i];
		}
		// Right-aligned at timerX
		canvas.drawText((String.valueOf(secondsLeft) + (centiseconds < 10 ? ":0" : ":") + centiseconds), timerX-textWidth, timerY, timerPaint);
	}

	/**
	 * Draws the score centred on scoreX, measured again each frame.
	 */
	private void drawScore(Canvas canvas) {
		for(int i=0; i<10; i++){
			scoreWidths[i] = 0;
		}

		// getTextWidths fills one width per character, and the sum is halved to centre the text.
		scorePaint.getTextWidths(String.valueOf(score),scoreWidths);
		float textWidth = 0;
		for(int i=0; i<10; i++){
			textWidth += scoreWidths[i];
		}
		// Centred at scoreX
		canvas.drawText((""+score), scoreX - textWidth/2, scoreY, scorePaint);
	}

		
	/**
	 * Moves the bullet one step and draws it rotated about its centre; it uses the same physics as
	 * updateBulletAnimation, so zoomed and unzoomed frames keep one path.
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
		// The rotation is set from the current angle before the angle grows, so the first frame
		// after a reset draws at 0 degrees.
		bulletMatrix.setRotate(bulletRotation, bulletCenterX, bulletCenterY);


		canvas.save();
		canvas.concat(bulletMatrix);

		canvas.drawBitmap(TextureLoader.cursorImage, null, bulletDrawRect, null);

		canvas.restore();

		// The angle wraps only once it passes 360 degrees.
		bulletRotation += 30f;
		if (bulletRotation > 360f)
			bulletRotation = 0;

		if (bulletDrawRect.top > screenHeight) {
			bulletActive = false;
			bulletVelX = -2f;
			bulletVelY = -15f;
			bulletOffsetY = 0f;
			bulletOffsetX = 0f;
		}
	}


	/**
	 * Fades the banner for the last scoring hit by 5 alpha per frame, about 51 frames, then sets
	 * hitType back to -1.
	 */
	private void drawBanner(Canvas canvas) {
		if(hitType == 3){
			bannerPaint.setAlpha(bannerAlpha);
			// bannerAlpha is shared, and a new hit sets it back to 255 through fireShot.
			bannerAlpha -= 5;
			
			if (bannerAlpha <= 0) {
				hitType = -1;
				bannerAlpha = 255;
			}
			
			canvas.drawBitmap(TextureLoader.barFill, null, bannerThreeRect, bannerPaint);
		}else if(hitType == 2){

			bannerPaint.setAlpha(bannerAlpha);
			bannerAlpha -= 5;

			if (bannerAlpha <= 0) {
				hitType = -1;
				bannerAlpha = 255;
			}
			
			canvas.drawBitmap(TextureLoader.cursorPointer, null, bannerTwoRect, bannerPaint);
		} else if (hitType == 4) {
			bannerPaint.setAlpha(bannerAlpha);
			 bannerAlpha -= 5;
			if (bannerAlpha <= 0) {
				hitType = -1;
				bannerAlpha = 255;
			}

			canvas.drawBitmap(TextureLoader.barFrame, null, bannerFourRect, bannerPaint);
		}
	}

    /**
     * Reports a running hold as the pressed state.
     */
    @Override
    public boolean isPressed() {
        return holding;
    }
    
    /**
     * Returns true only when both save files open; a missing file prints a stack trace and gives
     * false.
     */
    public boolean hasSaves(){
    	boolean result = true;
    	try{
    		context.openFileInput("SNIPER.sav").close();
    		context.openFileInput("OBJ.sav").close();
    		
    	}catch(Exception e){
    		e.printStackTrace();
			result = false;
    	}
		return result;
    }

    /**
     * Deletes both save files and logs any failure.
     */
    public void deleteSaves()
    {
    	try{
    	context.deleteFile("SNIPER.sav");
    	context.deleteFile("OBJ.sav");
    	} catch (Exception e) {
			
			e.printStackTrace();
		}
    }

    /**
     * Sends touches to the game handlers in state 2 and to the result board in states 3 and 4;
     * input is dropped before the first frame and in state 5.
     */
    public void onTouch(MotionEvent event) {

		if (!inputReady || state == 5 )
			return;
        if (state == 2) {
        	// API level 5 and above gets the multi-touch handler, and older levels get the
        	// single-touch one.
        	if(apiLevel >= 5)
        		handleTouch(event);
        	else
        		handleTouchSimple(event);
		} else if (state == 4) {
			resultBoard.onTouch(event);
		} else if (state == 3) {
			resultBoard.onTouch(event);
		}

    }

    /**
     * Handles multi-touch. Zoomed, a finger in holdArea starts a hold, on the fire button it
     * fires, and anywhere else it unzooms; unzoomed, any first or extra finger zooms at its point.
     */
    public void handleTouch(MotionEvent event){
        if(zoomed == true){

			// ACTION_MASK strips the pointer bits, so primary and extra pointers are told apart by
			// action code.
			int actionCode = event.getAction()&MotionEvent.ACTION_MASK;
			switch (actionCode) {
				case MotionEvent.ACTION_DOWN:
					touchX = event.getX();
					touchY = event.getY();

					// The first pointer gets id 0 for whichever control it claims.
					if (holdArea.contains(touchX, touchY)){
						if (panReady ) {
							holdPointerId = 0;
							startHold();
						}
					}else if (fireButton.contains(touchX, touchY) ) {
						// Firing also needs the shake to be over, so shots are at least five
						// frames apart even before the 1000 ms re-arm.
						if(canFire && !shaking)
						{
							firePointerId = 0;
							fireShot();
						}
					} else {
						// A touch outside both controls leaves the zoom at once.
						unzoom();
					}
					Logger.log("test action down");
					Logger.log("test multiTouch " + ((event.getAction()&MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT));
					break;
           
	            case MotionEvent.ACTION_UP:
	            	touchX = event.getX();
					touchY = event.getY();
	                // When the last finger lifts, a hold ends first; otherwise the fire button is
	                // released.
	                if(holdPointerId != -1) {
	                	holdPointerId = -1;
	                    releaseHold();
	                }else if(firePointerId != -1){
	                	firePointerId = -1;
	                }
	                Logger.log("test action up");
	                Logger.log("test multiTouch " + ((event.getAction()&MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT));
	                break;

	            case MotionEvent.ACTION_POINTER_DOWN:
					// Pointer coordinates through MotionEvent.getX(int)/getY(int), looked up by reflection
					Class eventClass = event.getClass();
					// The coordinates come from getX(int) and getY(int) by reflection, using the
					// pointer bits of the action; if a lookup throws, the trace is printed and
					// touchX/touchY keep their previous values.
					Method method;
					try {
						method = eventClass.getMethod("getX", new Class[] { int.class });
						try {
							touchX = (Float) method.invoke(event, new Object[]{(event.getAction()&MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT});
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
						method = eventClass.getMethod("getY", new Class[] { int.class });
						try {
							touchY = (Float) method.invoke(event, new Object[]{(event.getAction()&MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT});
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

					// An extra pointer claims a control under its own id, so lifting it later can
					// release just that control.
					if (holdArea.contains(touchX, touchY)){
						if (panReady ) {
							holdPointerId = (event.getAction()&MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT;
							startHold();
						}
					}else if (fireButton.contains(touchX, touchY) ) {
						if(canFire && !shaking)
						{
							firePointerId = (event.getAction()&MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT;
							fireShot();
						}
					} else {
						unzoom();
					}
	            	Logger.log("test action pointerdown");
	                Logger.log("test multiTouch " + ((event.getAction()&MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT) );
	                break;
	            case MotionEvent.ACTION_POINTER_UP:
	                // A lifted pointer releases only the control whose stored id matches its own.
	                if(holdPointerId == ((event.getAction()&MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT)) {
	                	holdPointerId = -1;
	                    releaseHold();
	                }else if(firePointerId == ((event.getAction()&MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT)){
	                	firePointerId = -1;
	                }
	            	Logger.log("test action pointerup");
	                Logger.log("test multiTouch " + ((event.getAction()&MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT));
	                break;
			}
        
        }else{
			// Unzoomed, only down events matter: each zooms at the touched point, and up events
			// are only logged.
			int actionCode = event.getAction()&MotionEvent.ACTION_MASK;
			switch (actionCode) {
				case MotionEvent.ACTION_DOWN:
					touchX = event.getX();
					touchY = event.getY();
					// zoomTo centres the touched point at once.
					zoomTo(touchX,touchY);
					Logger.log("test action down");
					Logger.log("test multiTouch " + ((event.getAction()&MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT));
					break;
				case MotionEvent.ACTION_UP:
					Logger.log("test action up");
					Logger.log("test multiTouch " + ((event.getAction()&MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT));
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					Class eventClass = event.getClass();
					Method method;
					try {
						method = eventClass.getMethod("getX", new Class[]{int.class});
						try {
							touchX = (Float) method.invoke(event, new Object[]{(event.getAction()&MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT});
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
						method = eventClass.getMethod("getY", new Class[] { int.class });
						try {
							touchY = (Float) method.invoke(event, new Object[]{(event.getAction()&MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT});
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

					zoomTo(touchX, touchY);
					Logger.log("test action pointer down");
					Logger.log("test multiTouch " + ((event.getAction()&MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT));
					break;
				case MotionEvent.ACTION_POINTER_UP:

					Logger.log("test action pointer up");
					Logger.log("test multiTouch " + ((event.getAction()&MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT));
					break;
			}
		}
          
    }
    
    /**
     * Handles single-touch; action codes 0 and 1 are down and up, with the same control rules as
     * handleTouch but for one pointer only.
     */
    public void handleTouchSimple(MotionEvent event){
        if(zoomed == true){

			// Masking with 0xFF keeps just the action code.
			switch (event.getAction() & 0x00FF) {
				case 0:
					touchX = event.getX();
					touchY = event.getY();
					if (holdArea.contains(touchX, touchY)) {
						if (panReady) {
							holdPointerId = 0;
							startHold();
						}
					} else if (fireButton.contains(touchX, touchY)) {
						if (canFire && !shaking) {
							firePointerId = 0;
							fireShot();
						}
					} else {
						unzoom();
					}
					break;
	            case 1:
					touchX = event.getX();
					touchY = event.getY();
	                if(holdPointerId != -1) {
	                	holdPointerId = -1;
	                    releaseHold();
	                }else if(firePointerId != -1){
	                	firePointerId = -1;
	                }
	                break;
			}
        
        }else{
			switch (event.getAction() & 0x00FF) {
				case 0:
					touchX = event.getX();
					touchY = event.getY();
					zoomTo(touchX,touchY);
					break;
			}
		}
          
    }

	/**
	 * Ends the level: release saves or deletes progress and stops music and sensors, then the
	 * result board shows a loss with zeros or a win with the score and bonuses.
	 */
	public void endLevel() {
		// release runs first while state is already 3 or 4, so the saves are deleted rather than
		// written.
		release();


		// State 3 shows a loss and state 4 a win, each with its own sound.
		if (state == 3) {

			resultBoard.show(false, 0,0,0);
			SoundManager.queueSound(12);
		} else if (state == 4) {

			resultBoard.show(true, score, healthBonus, timeBonus);

			SoundManager.queueSound(17);

		}


	}

	/**
	 * Stores how long the level has run, for saveGame and resumeTimer.
	 */
	public void pauseTimer(){
		elapsedTime = System.currentTimeMillis() - startTime;
	}

	/**
	 * Reads the state values from SNIPER.sav in the exact order saveGame writes them; any failure
	 * deletes both save files and returns false.
	 */
	public boolean loadGame() {
		boolean success = true;
		DataReader input = null;
		FileInputStream fstream = null;
		try {
			fstream = context.openFileInput("SNIPER.sav");
			input = new DataReader(fstream);
			// The read order must match the write order in saveGame, or every later field will be
			// misread.
			lives = input.readInt();
            killCount = input.readInt();
            score = input.readInt();
            
            levelIndex = input.readInt();
            difficulty = input.readInt();

            aliveCount = input.readInt();
            spawnedCount = input.readInt();

			elapsedTime = input.readLong();
			System.out.println("health: " + lives + " killedEnemies: " + killCount +
					           " score: " + score + " levelNum: " + levelIndex + " difficulty: " + difficulty +
                               " currentEnemies: " + aliveCount + " createdEnemies: " + spawnedCount + " score: " + score);
		} catch (Exception e) {
			// The save files are removed on failure, so hasSaves will report false afterwards.
			context.deleteFile("SNIPER.sav");
			context.deleteFile("OBJ.sav");
			e.printStackTrace();
			success = false;
		} finally {
			try {
				if (input != null)
					input.close();
				if (fstream != null) {
					fstream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Moves startTime back by the saved elapsed time; with 30000 ms saved, drawTimer sees 30 s
	 * already used.
	 */
	public void resumeTimer(){
		startTime = System.currentTimeMillis() - elapsedTime;
	}
	
	/**
	 * Restores a level from the save files: the loaded level and difficulty select the tables
	 * again, the sprites are rebuilt, and the clock resumes from the saved elapsed time.
	 */
	public void resumeGame() {
		// The result of loadGame is not checked, so a failed load leaves the values from before
		// the call in place.
		loadGame();
		resetHold();
		resumeTimer();
		state = 2;
		damageFlashing = false;
		flashAlpha = opaqueAlpha;


		// These repeat loadLevel's table lookups, using the levelIndex and difficulty just read
		// from the save.
		hitChance = hitChances[levelIndex];
		levelTimeLimit = levelTimeLimits[levelIndex*3+difficulty];
		shotWindow = shotWindows[levelIndex*3+difficulty];
		level = LevelData.levels[levelIndex];
		spawnPoints = level.spawnPoints;
		spawnPointCount = spawnPoints.length;
		typeStarts = level.typeStarts;
		typeOccupied = new boolean[typeStarts.length];
		Arrays.fill(typeOccupied, false);
		totalEnemies = level.totalSpawns;
		int person_i;
		for (person_i = 0; person_i < spawnPointCount; person_i++) {
			positionOccupied[person_i] = false;
		}
		loadLevelBitmap();
		// Saved sprites are spawned again by loadPersons; dying ones were not saved, and the
		// spawned count stays as saved
		int savedSpawnedCount = spawnedCount;
		// aliveCount starts at 0 because addPerson counts each restored sprite again.
		aliveCount = 0;

		sprites.clear();
		loadPersons();
		spawnedCount = savedSpawnedCount;


		roundReady = false;
		hitTextVisible = false;
		combo = 0;
		
		// Sensor updates restart for the resumed level.
		sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);

		inputReady = false;


		resultBoard.release();
		resultShown = false;
		musicPlayed  = false;


	}

	
	/**
	 * Writes the board state to SNIPER.sav and then the sprites to OBJ.sav; a write failure
	 * deletes both files, and savePersons still runs after it.
	 */
	public void saveGame() {
		DataWriter dataWriter = null;
		FileOutputStream fstream = null;
		try {
			// Mode 0 opens the file private to the app and replaces any earlier save.
			fstream = context.openFileOutput("SNIPER.sav", 0);
			dataWriter = new DataWriter(fstream);
			dataWriter.writeInt(lives);
            dataWriter.writeInt(killCount);
            dataWriter.writeInt(score);

            dataWriter.writeInt(levelIndex);
            dataWriter.writeInt(difficulty);

            dataWriter.writeInt(aliveCount);
            dataWriter.writeInt(spawnedCount);

			dataWriter.writeLong(elapsedTime);
			 System.out.println("Save Game:\nhealth: " + lives + " killedEnemies: " + killCount +
			           " score: " + score + " levelNum: " + levelIndex + " difficulty: " + difficulty +
                       " currentEnemies: " + aliveCount + " createdEnemies: " + spawnedCount + " score: " + score);
		} catch (Exception e) {
			context.deleteFile("SNIPER.sav");
			context.deleteFile("OBJ.sav");
			e.printStackTrace();
		} finally {
			try {
				if (dataWriter != null)
					dataWriter.closeStream();
				if (fstream != null) {
					fstream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The sprites are written after the stream above is closed, so the two files are written
		// one after the other.
		savePersons();
	}

	/**
	 * Serializes the params of the sprites still in play into OBJ.sav as one SpriteParams array;
	 * loadPersons reads it back.
	 */
	private void savePersons() {

		ObjectOutputStream objectOutStream = null;
		FileOutputStream ostream = null;
		try {
			ostream = context.openFileOutput("OBJ.sav", 0);
			objectOutStream = new ObjectOutputStream(ostream);
			int i = 0;
			// The array is sized to the whole list, so the skipped sprites leave trailing nulls
			// that loadPersons ignores.
			SpriteParams[] savedParams = new SpriteParams[sprites.size()];
			for (int person_i = 0; person_i < sprites.size(); person_i++) {
				com.prilevel.sprite.Sprite entity = (com.prilevel.sprite.Sprite) sprites.get(person_i);
				int currentState = entity.getState();
				// Sprites in state 4 or 5 are not saved
				if (currentState != 5 && currentState != 4) {
					savedParams[i] = entity.params;
					i++; 
				}
			}
			
			// writeObject requires SpriteParams to be serializable; otherwise the catch deletes
			// both save files.
			objectOutStream.writeObject(savedParams);
		} catch (Exception e) {
			context.deleteFile("SNIPER.sav");
			context.deleteFile("OBJ.sav");
			e.printStackTrace();
		} finally {
			try {
				if (objectOutStream != null) {
					objectOutStream.close();
				}
				if (ostream != null) {
					ostream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>save person>>>>>>>>>>>>>>>>");
		}
	}

	/**
	 * Advances the game one step in state 2 only; the order of the calls matters, as each uses
	 * state set by the one before.
	 */
	public void update() {

		if (state == 2) {
			// Sprite states change before removal, so sprites that reach state 5 this frame are
			// removed in the same frame.
			updatePersons();
			removeDeadPersons();

			// The clear check runs after removal, so aliveCount is current.
			checkLevelClear();

			spawnIfNeeded();
	        // checkShot runs last and uses the shooterCount that removeDeadPersons has just
	        // counted.
	        checkShot();
		}


	}

}
