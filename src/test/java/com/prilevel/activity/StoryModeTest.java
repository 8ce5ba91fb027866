/*
 * Drives story mode end to end through the host view under Robolectric. Each test seeds the
 * preferences or the save files, launches to the main menu, and then taps and tilts through the
 * story board (boardStatus 2) into the game board (3). It checks private state read by reflection,
 * the sounds played, the music player, vibration and pixels of the last posted frame. Board
 * switches and game updates run off the test thread. Steps are therefore separated by waitFor and
 * settle, and reads of the sprite list hold the surface holder's lock.
 */
package com.prilevel.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.prilevel.R;
import com.prilevel.debug.DataWriter;
import com.prilevel.game.GameBoard;
import com.prilevel.game2.GameSettings;
import com.prilevel.game2.LevelData;
import com.prilevel.sprite.Sprite;
import com.prilevel.sprite.SpriteParams;

import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Story mode (story board 2, game board 3, result board) from the menu's start button. */
public class StoryModeTest extends HostTest {
	private SensorManager sensors;

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs() {
		return app().getSharedPreferences("SniperSettings", 0);
	}

	/** A private field (static when owner is a class), found up the class chain. */
	private static Object get(Object owner, String name) {
		try {
			// The search starts at the owner's class, or at the owner itself when it is a Class,
			// and the first matching name wins, so a subclass field hides a superclass one. For a
			// static field, f.get ignores the object passed. A name that no class in the chain
			// declares runs past Object and ends in a NullPointerException.
			for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.getName().equals(name)) {
						f.setAccessible(true);
						return f.get(owner);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private double game(String name) {
		// Any numeric field comes back as a double, so int, long and float fields all compare with
		// one assertEquals and a delta.
		return ((Number) get(view.gameBoard, name)).doubleValue();
	}

	private boolean flag(Object board, String name) {
		return (Boolean) get(board, name);
	}

	private List<?> sprites() {
		synchronized (view.surfaceHolder) {
			// The list is copied under the holder's lock so that iteration does not race the game
			// thread changing it; callers get a snapshot.
			return new java.util.ArrayList<>((List<?>) get(view.gameBoard, "sprites"));
		}
	}

	/** A point in the aimable range that no enemy comes near. */
	private float[] emptyPoint() {
		// The scan runs row by row over y 250 to 410 and x 250 to 550 in steps of 10, returning
		// the first point that lies more than 60 px outside every sprite's bounds. For example,
		// bounds with x from 300 to 340 rule out x 240 to 400 on the rows they cover. Sprites are
		// re-read for every point, so moving enemies are tracked.
		for (float y = 250; y < 420; y += 10) {
			for (float x = 250; x < 560; x += 10) {
				boolean clear = true;
				for (Object o : sprites()) {
					RectF near = new RectF((RectF) get(o, "bounds"));
					near.inset(-60, -60);
					clear &= !near.contains(x, y);
				}
				if (clear) {
					return new float[] {x, y};
				}
			}
		}
		throw new AssertionError("no empty point");
	}

	private Set<Integer> ids() {
		Set<Integer> ids = new TreeSet<>();
		for (Object o : sprites()) {
			ids.add(((Sprite) o).getId());
		}
		return ids;
	}

	/** Milliseconds the level clock has run. */
	private double clock() {
		// This is now less the board's startTime. The resume test expects it to match the saved
		// elapsedTime within 500 ms.
		return System.currentTimeMillis() - game("startTime");
	}

	private static ShadowSoundPool pool() {
		// The shadow records each resource played. start clears it once the menu is up, so later
		// checks see only sounds from the test itself.
		return shadowOf(SoundManager.soundPool);
	}

	private static MediaPlayer bgm() {
		return (MediaPlayer) get(SoundManager.class, "bgmPlayer");
	}

	private int pixel(int x, int y) {
		return holder().frame().getPixel(x, y);
	}

	private int colour(int drawable) {
		// This is the top-left pixel of the decoded drawable. Tests compare a screen pixel with it
		// to tell which image is drawn at that spot.
		return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(0, 0);
	}

	/** Level and difficulty as saved in the preferences, then the launch up to the main menu. */
	private void start(int level, int difficulty) {
		// commit writes synchronously, so the values are in place before launch reads them.
		prefs().edit().putInt("level", level).putInt("difficulty", difficulty).commit();
		// These static flags are reset here because they would otherwise keep whatever an earlier
		// test left in them.
		GameSettings.pathUnlocked = GameSettings.endgameUnlocked = false;
		sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before launch so the app finds it when it registers its
		// listener. tilt(0, 0) then gives a level first reading.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		launch();
		tilt(0, 0);
		toMenu();
		pool().clearPlayed();
	}

	private void toMenu() {
		// The wait ends only when the menu takes input in mode 2 with no overlay, so the next tap
		// is not dropped.
		waitFor(() -> view.boardStatus == 1 && (Integer) get(view.menuBoard, "mode") == 2
				&& !flag(view.menuBoard, "overlayActive") && flag(view.menuBoard, "inputEnabled"));
	}

	/** The menu's start button: the story board, or the saved mission. */
	private void startButton() {
		tap(316, 266);
		waitFor(() -> view.boardStatus > 1);
		settle();
	}

	/** Until the board switches queued by the last touch have run (they run under the holder's lock). */
	private void settle() {
		// Once the queue is empty, taking the holder's lock blocks until any runnable still
		// running under it has finished.
		waitFor(() -> ((java.util.Collection<?>) get(view.runnableQueue, "runnables")).isEmpty());
		synchronized (view.surfaceHolder) {
			pause(0);
		}
	}

	/** From the menu through the story board into the mission. */
	private void mission() {
		startButton();
		// Each tap steps the story one page until it hands over to the game board.
		while (view.boardStatus == 2) {
			tap(400, 240);
			settle();
		}
		// The loop stops once the game board is up, but its input may not be ready yet.
		waitFor(() -> view.boardStatus == 3 && GameBoard.state == 2 && flag(view.gameBoard, "inputReady"));
	}

	/** An accelerometer reading for the landscape display (rotation 1: x and y swap). */
	private void tilt(float x, float y) {
		// For example, tilt(1.4f, -0.2f) sends the values {-0.2, 1.4, 9.8}. The 9.8 on z is
		// gravity for a device lying flat.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {y, x, 9.8f}).build());
	}

	/** Zooms onto a point and holds the device still there (the zoom takes the tilt less 0.2 as level). */
	private void zoomAt(float x, float y) {
		tilt(0, 0);
		// The down goes straight to the view, and waiting for eventQueue to drain makes the board
		// handle it at a level reading before the -0.2 reading arrives.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		view.onTouchEvent(down);
		waitFor(view.eventQueue::isEmpty);
		tilt(0, -0.2f);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void back() {
		// Only a key down is sent. Leaving a mission this way opens a confirm dialog, which
		// leave() answers.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** A mission saved as the game saves it (SNIPER.sav, OBJ.sav) with the given enemies left. */
	private static void save(int level, int lives, int score, int spawned, long elapsed, int... ids) throws Exception {
		DataWriter data = new DataWriter(app().openFileOutput("SNIPER.sav", 0));
		// SNIPER.sav holds seven ints in this order: lives, 0, score, level, 0, enemies left,
		// enemies spawned. The elapsed milliseconds follow as a long. For example, save(13, 1, 40,
		// 30, 0, 5, 9, 14) writes lives 1, score 40, level 13, 3 enemies and 30 spawned.
		for (int value : new int[] {lives, 0, score, level, 0, ids.length, spawned}) {
			data.writeInt(value);
		}
		data.writeLong(elapsed);
		data.closeStream();
		// Each saved enemy carries only its id, and every other SpriteParams field keeps its
		// default.
		SpriteParams[] params = new SpriteParams[ids.length];
		for (int i = 0; i < ids.length; i++) {
			params[i] = new SpriteParams();
			params[i].id = ids[i];
		}
		// Mode 0 is private, and it overwrites any earlier save.
		try (ObjectOutputStream out = new ObjectOutputStream(app().openFileOutput("OBJ.sav", 0))) {
			out.writeObject(params);
		}
	}

	private void leave() {
		back();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		toMenu();
	}

	@Test
	public void storyTypesItsPageTapsShowAndStepPagesThenOpenTheMission() {
		start(1, 0);
		startButton();
		// The wait is for the typing sound and for typing to pass the third character, so that the
		// page is known to be typing.
		waitFor(() -> pool().wasResourcePlayed(R.raw.sound14) && (Integer) get(view.storyBoard, "textIndex") > 2);
		waitFor(() -> bgm() != null && bgm().isPlaying());
		assertEquals(R.raw.ir2, shadowOf(bgm()).getSourceResId());
		// Page 1 holds a '#' that splits it into two screens.
		String text = ((String[]) get(view.storyBoard, "storyTexts"))[1];
		tap(400, 240);
		// The first tap shows up to just past the '#'. With the '#' at index 40, charPos becomes
		// 41.
		assertEquals(text.indexOf('#') + 1, get(view.storyBoard, "charPos"));
		tap(400, 240);
		// The second tap shows the rest, yet the story is not done and the board stays up until a
		// third tap.
		assertEquals(text.length(), get(view.storyBoard, "charPos"));
		assertFalse(flag(view.storyBoard, "storyDone"));
		assertEquals(2, view.boardStatus);
		tap(400, 240);
		waitFor(() -> view.boardStatus == 3 && GameBoard.state == 2);
	}

	@Test
	public void aTapWhileTheSecondPageTypesShowsThatPage() {
		start(1, 0);
		startButton();
		waitFor(() -> (Integer) get(view.storyBoard, "textIndex") > 2);
		String text = ((String[]) get(view.storyBoard, "storyTexts"))[1];
		synchronized (view.surfaceHolder) { // typing reaches the page break
			ReflectionHelpers.setField(view.storyBoard, "textIndex", text.indexOf('#'));
			ReflectionHelpers.setField(view.storyBoard, "charCounter", -1);
		}
		// Typing has moved two characters into the second screen before the tap.
		waitFor(() -> (Integer) get(view.storyBoard, "textIndex") > text.indexOf('#') + 2);
		tap(400, 240);
		assertEquals(text.length(), get(view.storyBoard, "charPos"));
		assertFalse(flag(view.storyBoard, "storyDone"));
	}

	@Test
	public void cutscenePlaysOnceBeforeStoryEightAndTheEndPageLeadsToTheMenu() {
		start(0, 0);
		// This sets the level before startButton, so the story board opens on the cutscene.
		GameSettings.setLevel(8); // as clearing level 7 does
		startButton();
		assertTrue(flag(view.storyBoard, "inCutscene"));
		tap(400, 240);
		// A tap during the cutscene keeps the story board up.
		assertEquals(2, view.boardStatus);
		waitFor(() -> flag(view.storyBoard, "storyDone"));
		tap(400, 240);
		waitFor(() -> !flag(view.storyBoard, "inCutscene"));
		// After the cutscene the story moves on to story 8.
		assertEquals(8, get(view.storyBoard, "storyIndex"));
		back();
		toMenu();
		startButton();
		// A second start at the same level skips the cutscene.
		assertFalse(flag(view.storyBoard, "inCutscene"));
		back();
		toMenu();
		GameSettings.setLevel(15); // as clearing the last level does
		startButton();
		assertTrue(flag(view.storyBoard, "showingEnd"));
		tap(400, 240);
		toMenu();
	}

	@Test
	public void missionLoadsTheLevelForTheDifficultySpawnsEnemiesAndStartsTheClock() {
		start(2, 1);
		mission();
		// These are the values for level 2 at difficulty 1.
		assertEquals(150000, game("levelTimeLimit"), 0);
		assertEquals(6500, game("shotWindow"), 0);
		// The background of level 2 shows at the top of the frame.
		assertEquals(colour(R.drawable.old_castle), pixel(400, 100));
		int[] starts = LevelData.levels[2].typeStarts;
		Set<Integer> slots = new TreeSet<>();
		for (Object o : sprites()) { // one enemy on a spawn point of each slot
			int id = ((Sprite) o).getId(), slot = starts.length - 1;
			com.prilevel.game2.Hitbox spawn = LevelData.levels[2].spawnPoints[id];
			// Each enemy stands with its bottom on the bottom edge of its spawn point.
			assertEquals(spawn.y + spawn.height, ((Sprite) o).getBottom(), 0.01);
			// The slot is the last type start not above the id, so starts must ascend. For
			// example, with starts {0, 4, 9} and id 6, slot 2 fails because 6 < 9, and the loop
			// stops at slot 1.
			while (id < starts[slot]) {
				slot--;
			}
			slots.add(slot);
		}
		// Both this check and spawnedCount equal the number of slots, so every slot has exactly
		// one enemy.
		assertEquals(starts.length, slots.size());
		assertEquals(starts.length, game("spawnedCount"), 0);
		double left = game("secondsLeft");
		// A few seconds may already have run off the 150 s limit.
		assertTrue(left >= 145 && left <= 150);
	}

	@Test
	public void touchZoomsTheScopeOntoThePointAndATouchOutsideTheButtonsZoomsOut() {
		start(0, 0);
		mission();
		zoomAt(500, 300);
		assertTrue(flag(view.gameBoard, "zoomed"));
		pause(200);
		// After 200 ms the camera has settled on the touched point.
		assertEquals(500, game("cameraX"), 1);
		assertEquals(300, game("cameraY"), 2);
		tap(60, 400); // hold area
		tap(700, 300); // fire button
		// Touches on the hold area and the fire button keep the zoom.
		assertTrue(flag(view.gameBoard, "zoomed"));
		tap(400, 150);
		assertFalse(flag(view.gameBoard, "zoomed"));
	}

	@Test
	public void tiltPansTheScopeAndHoldingSlowsItAndDucksTheMusicUntilReleasedOrRunOut() {
		start(0, 0);
		mission();
		waitFor(() -> bgm() != null && bgm().isPlaying());
		assertEquals(R.raw.music2, shadowOf(bgm()).getSourceResId());
		zoomAt(400, 300);
		double x = game("cameraX");
		// Relative to the -0.2 level taken by the zoom, this is a sideways tilt of 1.4, which
		// moves cameraX.
		tilt(1.4f, -0.2f);
		pause(500);
		double free = game("cameraX") - x;
		assertTrue(free > 30);
		touch(MotionEvent.ACTION_DOWN, 60, 400);
		assertTrue(view.gameBoard.isPressed());
		// Holding ducks the music from 0.5 to 0.2.
		assertEquals(0.2f, shadowOf(bgm()).getLeftVolume(), 0);
		x = game("cameraX");
		pause(500);
		double held = game("cameraX") - x;
		// While holding, the pan still moves but covers less than 60 % of the free pan.
		assertTrue(held > 0 && held < free * 0.6f);
		touch(MotionEvent.ACTION_UP, 60, 400);
		assertFalse(view.gameBoard.isPressed());
		assertEquals(0.5f, shadowOf(bgm()).getLeftVolume(), 0);
		waitFor(() -> flag(view.gameBoard, "panReady"));
		touch(MotionEvent.ACTION_DOWN, 60, 400);
		assertTrue(view.gameBoard.isPressed());
		// A second hold releases by itself once it runs out, and the volume is back at 0.5.
		waitFor(() -> !view.gameBoard.isPressed());
		assertEquals(0.5f, shadowOf(bgm()).getLeftVolume(), 0);
	}

	@Test
	public void fireShootsTheScopeCentreScoresTheHitAndRecoilsThenAMissResetsTheCombo() {
		start(0, 0);
		mission();
		RectF target = null;
		for (Object o : sprites()) {
			RectF bounds = (RectF) get(o, "bounds");
			// The last sprite of type 0 whose bounds start right of x 250 is kept as the target.
			if (bounds.left > 250 && ((Sprite) o).getType() == 0) {
				target = bounds;
			}
		}
		// The aim is 2 px below the top of the target, which the assertions below score as hitType
		// 3 for 10 points.
		zoomAt(target.centerX(), target.top + 2);
		int heart = pixel(650, 300);
		// The heart is drawn at this spot while a shot is ready, the coin after a hit.
		assertEquals(colour(R.drawable.heart), heart);
		touch(MotionEvent.ACTION_DOWN, 720, 420);
		assertEquals(10, game("score"), 0);
		assertEquals(1, game("combo"), 0);
		assertEquals(3, game("hitType"), 0);
		assertTrue(pool().wasResourcePlayed(R.raw.sound10));
		assertEquals(colour(R.drawable.coin), pixel(650, 300));
		double fired = game("lastFireTime");
		touch(MotionEvent.ACTION_UP, 720, 420);
		// A second shot during the reload leaves lastFireTime unchanged.
		tap(720, 420); // still reloading
		assertEquals(fired, game("lastFireTime"), 0);
		waitFor(() -> flag(view.gameBoard, "canFire"));
		pause(100);
		// About 100 ms after canFire, the heart is back.
		assertEquals(heart, pixel(650, 300));
		tap(100, 100); // zooms out
		float[] empty = emptyPoint();
		zoomAt(empty[0], empty[1]);
		tap(720, 420); // no enemy under the scope: a miss
		assertTrue(game("lastFireTime") > fired);
		assertEquals(-1, game("hitType"), 0);
		assertEquals(0, game("combo"), 0);
		// The miss clears the combo but keeps the score.
		assertEquals(10, game("score"), 0);
	}

	@Test
	public void enemiesShootBackWithFlashAndVibrationAndTheLastLifeLosesTheMission() throws Exception {
		save(13, 1, 40, 30, 0, 5, 9, 14); // a saved mission at level 13 with its three riflemen
		start(13, 0);
		startButton();
		assertEquals(3, view.boardStatus);
		assertEquals(1, game("lives"), 0);
		assertEquals(40, game("score"), 0);
		// The resumed mission holds exactly the saved enemies, with the saved lives and score.
		assertEquals(new TreeSet<>(java.util.Arrays.asList(5, 9, 14)), ids());
		int base = colour(R.drawable.sunset_city);
		assertEquals(base, pixel(400, 100));
		try {
			// If no shot has landed before the first wait ends, the test waits once more.
			waitFor(() -> game("lives") == 0);
		} catch (AssertionError e) { // the riflemen shoot at random: one more while
			waitFor(() -> game("lives") == 0);
		}
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		waitFor(() -> shadowOf(vibrator).getPattern() != null);
		// Each hit vibrates with this pattern.
		assertArrayEquals(new long[] {100, 50}, shadowOf(vibrator).getPattern());
		// The flash changes the background pixel.
		waitFor(() -> pixel(400, 100) != base);
		assertEquals(5, GameBoard.state);
		int fail = colour(R.drawable.final_l);
		// After state 5 the board reaches state 3 and draws final_l.
		waitFor(() -> GameBoard.state == 3 && pixel(400, 100) == fail);
		assertEquals(40, prefs().getInt("storyH1Score", 0));
		// The lost mission stores its score of 40 under storyH1Score, resets current_score to 0
		// and deletes the save.
		assertEquals(0, prefs().getInt("current_score", -1));
		assertFalse(view.gameBoard.hasSaves());
		tap(400, 240);
		toMenu();
	}

	@Test
	public void lowTimeWarningPlaysOnceAtFifteenPercentLeftAndRunningOutLosesTheMission() throws Exception {
		save(0, 5, 30, 28, 168500, 8); // level 0 at difficulty 0 has 200 s: 15 % is left at 170 s
		start(0, 0);
		startButton();
		assertEquals(3, view.boardStatus);
		assertFalse(pool().wasResourcePlayed(R.raw.sound1));
		// The warning is heard only after the clock crosses 170 s.
		waitFor(() -> pool().wasResourcePlayed(R.raw.sound1));
		pause(150); // the 40 ms window may reach into the next sound turn
		// Whatever count that window gave must not grow over the next second.
		int warnings = pool().getResourcePlaybacks(R.raw.sound1).size();
		pause(1000);
		assertEquals(warnings, pool().getResourcePlaybacks(R.raw.sound1).size());
		leave();
		save(0, 5, 30, 28, 199500, 8); // half a second left
		startButton();
		int fail = colour(R.drawable.final_l);
		// Running out of time loses the mission in the same way as losing the last life.
		waitFor(() -> GameBoard.state == 3 && pixel(400, 100) == fail);
		assertFalse(view.gameBoard.hasSaves());
		assertEquals(30, prefs().getInt("storyH1Score", 0));
	}

	@Test
	public void clearingTheLevelAddsTheBonusSavesProgressAndTheResultsLeadToTheNextStory() throws Exception {
		save(0, 3, 50, 28, 100000, 8); // the last enemy of level 0 left, 100 s on the clock
		start(0, 0);
		startButton();
		RectF target = (RectF) get(sprites().get(0), "bounds");
		// The aim is 8 px above the bottom of the last enemy.
		zoomAt(target.centerX(), target.bottom - 8);
		touch(MotionEvent.ACTION_DOWN, 720, 420);
		assertEquals(4, game("hitType"), 0); // neither head nor body
		// This hit adds 2 points, so 50 becomes 52.
		assertEquals(52, game("score"), 0);
		waitFor(() -> GameBoard.state == 4 && !view.gameBoard.hasSaves());
		double time = game("timeBonus");
		assertEquals(300, game("healthBonus"), 0);
		// With 3 lives left the health bonus is 300. The time bonus bounds allow a few seconds of
		// play before the hit.
		assertTrue(time >= 960 && time <= 1000);
		// For example, a time bonus of 990 gives 52 + 300 + 990 = 1342, which is also saved as
		// current_score.
		int score = (int) (52 + 300 + time);
		assertEquals(score, game("score"), 0);
		assertEquals(score, prefs().getInt("current_score", 0));
		// The level preference moves on to 1.
		assertEquals(1, prefs().getInt("level", 0));
		int star = colour(R.drawable.star_alpha_3);
		waitFor(() -> pixel(441, 385) == star);
		Object results = get(view.gameBoard, "resultBoard");
		// This tap comes before animationDone, so it is ignored and the board stays at 3.
		tap(600, 410); // next story: not before the buttons have faded in
		assertEquals(3, view.boardStatus);
		waitFor(() -> flag(results, "animationDone"));
		tap(600, 410);
		settle();
		assertEquals(2, view.boardStatus);
		// The next story opens at index 1.
		assertEquals(1, get(view.storyBoard, "storyIndex"));
	}

	@Test
	public void aClearLeftBeforeItsResultDoesNotFreezeTheNextMissionsClock() throws Exception {
		save(0, 3, 50, 28, 100000, 8); // the last enemy of level 0 left
		start(0, 0);
		startButton();
		RectF target = (RectF) get(sprites().get(0), "bounds");
		zoomAt(target.centerX(), target.bottom - 8);
		touch(MotionEvent.ACTION_DOWN, 720, 420);
		// The clear has captured the time but its result has not shown yet.
		waitFor(() -> flag(view.gameBoard, "timeCaptured"));
		leave();
		mission();
		// A new mission must start with the flag cleared, or its clock would stay frozen.
		assertFalse(flag(view.gameBoard, "timeCaptured"));
	}

	@Test
	public void backKeyLeavesAndSavesTheMissionAndStartResumesIt() {
		start(0, 0);
		mission();
		pause(1000);
		Set<Integer> enemies = ids();
		leave();
		// Leaving by the back key keeps the mission saved.
		assertTrue(view.gameBoard.hasSaves());
		double played = game("elapsedTime");
		// One second of play is recorded in elapsedTime.
		assertTrue(played >= 1000);
		startButton();
		assertEquals(3, view.boardStatus);
		assertEquals(2, GameBoard.state);
		assertEquals(enemies, ids());
		assertEquals(5, game("lives"), 0);
		// The resumed clock goes on from the saved elapsed time, give or take 500 ms.
		assertEquals(played, clock(), 500);
	}

	@Test
	public void levelClockPausesAndResumesWithTheSurface() {
		start(0, 0);
		mission();
		double before = clock();
		surface(false);
		pause(1500);
		surface(true);
		// The 1.5 s with the surface gone do not count on the level clock.
		assertEquals(before, clock(), 500);
	}
}
