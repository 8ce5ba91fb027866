package com.prilevel.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.prilevel.R;
import com.prilevel.game.GameBoard2;
import com.prilevel.game2.GameSettings;
import com.prilevel.sprite.Sprite;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Endless mode (GameBoard2, status 4) from the menu's endless button. */
public class EndlessModeTest extends HostTest {
	private SensorManager sensors;
	private MediaPlayer menuMusic;

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs() {
		return app().getSharedPreferences("SniperSettings", 0);
	}

	private <T> T get(String name) {
		return ReflectionHelpers.getField(view.endlessBoard, name);
	}

	private <T> T result(String name) {
		return ReflectionHelpers.getField(get("resultBoard"), name);
	}

	private static MediaPlayer bgm() {
		return ReflectionHelpers.getStaticField(SoundManager.class, "bgmPlayer");
	}

	/** Launches with pathThrough (and the given run: score, counter, level) saved, then endless. */
	private void start(int... run) {
		SharedPreferences.Editor edit = prefs().edit().putBoolean("isPathThough", true);
		if (run.length > 0) {
			edit.putBoolean("endlessStatus", true).putInt("endlessScore", run[0])
					.putInt("endlessEndCounter", run[1]).putInt("endlessLevel", run[2]);
		}
		edit.commit();
		sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		launch();
		waitFor(() -> ReflectionHelpers.<Boolean>getField(view.menuBoard, "inputEnabled"));
		// a fixed draw: levels in order 0..14, every roll at its lowest (type-0 points are rabbits)
		view.endlessBoard.random = new Random() {
			@Override
			public int nextInt(int n) {
				return 0;
			}

			@Override
			public float nextFloat() {
				return 0;
			}
		};
		menuMusic = bgm();
		tap(300, 336);
		waitFor(() -> view.boardStatus == 4);
	}

	/** An accelerometer reading for the landscape display (rotation 1: x and y swap). */
	private void tilt(float x, float y) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {y, x, 9.8f}).build());
	}

	/** Zooms onto a point and holds the device level there (zooming takes tilt - 0.2 as level). */
	private void zoomAt(float x, float y) {
		tilt(0, 0);
		tap(x, y);
		tilt(0, -0.2f);
		pause(100);
	}

	/**
	 * Hits every live enemy after the first `spare` at its centre, on the game thread (the call a
	 * shot makes; Robolectric's Camera leaves the scope unmagnified, so most points can't be aimed at).
	 */
	private void shoot(int spare) {
		AtomicBoolean done = new AtomicBoolean();
		synchronized (view.surfaceHolder) {
			view.queueRunnable(() -> {
				Object[] all = view.endlessBoard.enemies.toArray();
				for (int i = spare; i < all.length; i++) {
					RectF b = ReflectionHelpers.getField(all[i], "bounds");
					((Sprite) all[i]).hitTest(b.centerX(), b.centerY());
				}
				done.set(true);
			});
		}
		waitFor(done::get);
	}

	/** Up to 80 s: enemy fire and cleared waves come at the sprites' own random pace. */
	private void waitLong(BooleanSupplier condition) {
		for (int i = 0; i < 3 && !condition.getAsBoolean(); i++) {
			try {
				waitFor(condition);
			} catch (AssertionError e) {
				// keep waiting
			}
		}
		waitFor(condition);
	}

	/** Shoots every wave down until the level is won and its result screen shows. */
	private void clearLevel() {
		waitLong(() -> {
			shoot(0);
			pause(100);
			return GameBoard2.gameState == GameBoard2.STATE_WON;
		});
		waitFor(() -> result("visible"));
	}

	private void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private int[] endlessTopFive() {
		return new int[] {GameSettings.endlessHighScore1, GameSettings.endlessHighScore2,
				GameSettings.endlessHighScore3, GameSettings.endlessHighScore4, GameSettings.endlessHighScore5};
	}

	@Test
	public void soundButtonOpensTheFirstLevelWithItsMusicAndSensor() {
		start();
		assertEquals(GameBoard2.STATE_PLAYING, GameBoard2.gameState);
		assertEquals(0, (int) get("levelIndex"));
		assertEquals(0.3f, get("hitChance"), 0);
		assertEquals(160000L, (long) get("levelTimeLimit"));
		assertEquals(6500, (int) get("spawnInterval"));
		assertEquals(0, (int) get("score"));
		assertTrue(System.currentTimeMillis() - (long) get("startTime") < 5000);
		assertEquals(5, view.endlessBoard.enemies.size());
		assertTrue(shadowOf(sensors).hasListener(get("sensorListener")));
		waitFor(() -> bgm() != null && bgm().isPlaying());
		assertEquals(2131099658, shadowOf(bgm()).getSourceResId());
		assertEquals(0.4f, shadowOf(bgm()).getLeftVolume(), 0);
	}

	@Test
	public void tiltAimsHoldDucksAndFireScoresByZone() {
		start();
		Sprite target = null;
		for (Object e : view.endlessBoard.enemies.toArray()) {
			// the pan limits keep the aim at x, y >= 240 while the camera leaves the zoom at 1
			if (((Sprite) e).getType() == 1 && ((Sprite) e).params.x > 240) {
				target = (Sprite) e;
			}
		}
		zoomAt(target.params.x + target.params.width / 2, target.params.y + 2);
		assertTrue(get("scoped"));
		tap(700, 300);
		assertEquals(11, (int) get("score")); // head zone: 10 + 1
		assertEquals(3, (int) get("hitType")); // its banner
		assertEquals(1, (int) get("combo"));
		assertTrue(get("hitTextVisible"));
		assertEquals(4, target.getState());
		assertFalse(get("canFire"));
		tap(700, 300); // still reloading
		assertEquals(1, (int) get("combo"));
		waitFor(() -> get("canFire"));
		assertFalse(get("recoiling"));
		tap(700, 300); // the target is down: a miss
		assertEquals(0, (int) get("combo"));
		assertEquals(11, (int) get("score"));

		float x = get("aimX");
		tilt(1, -0.2f);
		pause(400);
		float free = (float) get("aimX") - x;
		long holdStart = System.currentTimeMillis();
		touch(MotionEvent.ACTION_DOWN, 50, 400);
		assertTrue(get("holding"));
		assertEquals(0.2f, shadowOf(bgm()).getLeftVolume(), 0);
		x = get("aimX");
		pause(400);
		float held = (float) get("aimX") - x;
		assertTrue(free + " / " + held, free > 0 && held > 0 && held < free * 0.6f);
		// the curtain rises once per frame at scrollSpeed (so a hold lasts its 6 s); the slack is
		// the frame drawn just before the hold began
		float raised = get("scrollOffset");
		float most = (System.currentTimeMillis() - holdStart) * (float) get("scrollSpeed");
		assertTrue(raised + " / " + most, raised > 0 && raised <= most * 1.4f);
		touch(MotionEvent.ACTION_UP, 50, 400);
		assertFalse(get("holding"));
		assertEquals(0.5f, shadowOf(bgm()).getLeftVolume(), 0);
		tap(400, 100);
		assertFalse(get("scoped"));
	}

	@Test
	public void wavesComeUntilTheTotalIsSentAndAWinSavesTheRunAndGoesOn() {
		start(1000, 2, 5);
		assertEquals(1000, (int) get("score"));
		assertEquals(5, (int) get("spawnedCount"));
		shoot(2);
		waitFor(() -> view.endlessBoard.enemies.size() == 2);
		pause(200);
		assertEquals(5, (int) get("spawnedCount")); // two left: no wave yet
		shoot(1);
		waitFor(() -> (int) get("spawnedCount") == 9);
		assertEquals(5, view.endlessBoard.enemies.size());
		clearLevel();
		assertEquals(28, (int) get("spawnedCount"));
		int lives = get("lives");
		int bonus = result("timeBonus");
		assertEquals(lives * 100, (int) result("healthBonus"));
		assertTrue(bonus > 1000 && bonus <= 1600 && bonus % 10 == 0); // whole seconds left x 10
		assertEquals(1000 + lives * 100 + bonus, (int) result("score"));
		assertEquals(1000 + lives * 100 + bonus, prefs().getInt("endlessScore", 0));
		assertEquals(3, prefs().getInt("endlessEndCounter", 0));
		assertTrue(prefs().getBoolean("endlessStatus", false));
		assertEquals(0, prefs().getInt("endlessLevel", -1));
		assertFalse(shadowOf(sensors).hasListener(get("sensorListener")));

		ShadowLog.clear();
		tap(400, 411); // rate
		assertEquals("rateApp", ShadowLog.getLogsForTag("appid").get(0).msg);
		tap(600, 411); // endless: the next level of the run
		waitFor(() -> GameBoard2.gameState == GameBoard2.STATE_PLAYING);
		assertEquals(4, view.boardStatus);
		assertEquals(1, (int) get("levelIndex"));
		assertEquals(1000 + lives * 100 + bonus, (int) get("score"));
		assertEquals(0.32f, get("hitChance"), 0);
	}

	@Test
	public void enemyFireTakesTheLastLifeWithFlashAndVibrationAndLoses() {
		start(300, 19, 5);
		assertEquals(0.44f, get("hitChance"), 0);
		ReflectionHelpers.setField(view.endlessBoard, "lives", 1);
		waitLong(() -> {
			int pixel = holder().frame().getPixel(400, 420);
			return Color.red(pixel) > 140 && Color.green(pixel) < 40;
		});
		assertEquals(0, (int) get("lives"));
		assertArrayEquals(new long[] {100, 50},
				shadowOf(app().getSystemService(Vibrator.class)).getPattern());
		waitFor(() -> GameBoard2.gameState == GameBoard2.STATE_LOST && this.<Boolean>result("visible"));
		assertFalse(prefs().getBoolean("endlessStatus", true));
		assertEquals(0, prefs().getInt("endlessScore", -1));
		assertEquals(300, prefs().getInt("endlessH1Score", 0));
		assertEquals(0, prefs().getInt("endlessH2Score", -1));
		tap(400, 240);
		waitFor(() -> view.boardStatus == 1);
	}

	@Test
	public void timeOutLosesTheRunIntoTheEndlessTopFive() {
		prefs().edit().putInt("endlessH1Score", 90).putInt("endlessH2Score", 70).putInt("endlessH3Score", 50)
				.putInt("endlessH4Score", 30).putInt("endlessH5Score", 10).commit();
		start(60, 4, 5);
		ReflectionHelpers.setField(view.endlessBoard, "startTime", System.currentTimeMillis() - 160000);
		waitFor(() -> GameBoard2.gameState == GameBoard2.STATE_LOST && this.<Boolean>result("visible"));
		int fail = BitmapFactory.decodeResource(activity.getResources(), R.drawable.final_l).getPixel(0, 0);
		assertEquals(fail, holder().frame().getPixel(400, 240));
		assertArrayEquals(new int[] {90, 70, 60, 50, 30}, endlessTopFive());
		assertEquals(60, prefs().getInt("endlessH3Score", 0));
		assertEquals(30, prefs().getInt("endlessH5Score", 0));
		assertEquals(0, prefs().getInt("endlessEndCounter", -1));
		assertFalse(prefs().getBoolean("endlessStatus", true));
		touch(MotionEvent.ACTION_DOWN, 400, 240);
		assertEquals(4, view.boardStatus);
		touch(MotionEvent.ACTION_UP, 400, 240);
		waitFor(() -> view.boardStatus == 1);
	}

	@Test
	public void roundClockPausesWithTheSurfaceAndAClearLeftBeforeItsAwardDoesNotCarryOver() {
		start(200, 3, 5);
		long played = System.currentTimeMillis() - (long) get("startTime");
		surface(false);
		pause(1500);
		surface(true);
		assertEquals(played, System.currentTimeMillis() - (long) get("startTime"), 500);

		synchronized (view.surfaceHolder) { // the wave on the field is the level's last
			ReflectionHelpers.setField(view.endlessBoard, "totalEnemies", get("spawnedCount"));
		}
		waitLong(() -> {
			shoot(0);
			pause(100);
			return get("winPending");
		});
		back();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor(() -> view.boardStatus == 1 && ReflectionHelpers.<Boolean>getField(view.menuBoard, "inputEnabled"));
		tap(300, 336);
		waitFor(() -> view.boardStatus == 4 && GameBoard2.gameState == GameBoard2.STATE_PLAYING);
		assertFalse(get("winPending"));
	}

	@Test
	public void backKeyDialogCancelPlaysOnAndConfirmLeavesTheSavedRun() {
		start(500, 4, 2);
		back();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		pause(200);
		assertEquals(4, view.boardStatus);
		assertEquals(GameBoard2.STATE_PLAYING, GameBoard2.gameState);
		back();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.confirm).performClick();
		waitFor(() -> view.boardStatus == 1);
		assertFalse(shadowOf(sensors).hasListener(get("sensorListener")));
		assertEquals(500, prefs().getInt("endlessScore", 0));
		assertEquals(4, prefs().getInt("endlessEndCounter", 0));
		assertEquals(2, prefs().getInt("endlessLevel", 0));
		assertTrue(prefs().getBoolean("endlessStatus", false));
	}

	@Test
	public void launchWithASavedRunContinuesItAtItsBand() {
		prefs().edit().putBoolean("music", false).commit();
		start(700, 9, 0);
		assertEquals(1, (int) get("levelIndex")); // level 0 was just won
		assertEquals(700, (int) get("score"));
		assertEquals(0.36f, get("hitChance"), 0);
		assertEquals(140000L, (long) get("levelTimeLimit")); // level 1, band 1
		assertEquals(6000, (int) get("spawnInterval"));
		clearLevel();
		assertEquals(menuMusic, bgm()); // music off: its track never started
		assertEquals(10, prefs().getInt("endlessEndCounter", 0));
		assertEquals(1, prefs().getInt("endlessLevel", 0));
		tap(190, 411); // menu
		waitFor(() -> view.boardStatus == 1);
		assertNotEquals(0, prefs().getInt("endlessScore", 0));
	}
}
