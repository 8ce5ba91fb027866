package com.prilevel.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.prilevel.R;
import com.prilevel.debug.MovingPoint;
import com.prilevel.game2.GameSettings;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** The menu board (status 1): intro, main buttons, options and score board, from the start. */
public class MenuBoardTest extends HostTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SniperSettings", 0);
	}

	/** A private field (of a class when owner is one), where nothing else reaches it. */
	private static Object get(Object owner, String name) {
		try {
			Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private boolean menu(String flag) {
		return (Boolean) get(view.menuBoard, flag);
	}

	private boolean inMode(int mode) {
		return view.boardStatus == 1 && (Integer) get(view.menuBoard, "mode") == mode;
	}

	private static MediaPlayer bgm() {
		return (MediaPlayer) get(SoundManager.class, "bgmPlayer");
	}

	private static boolean musicPlays() {
		return bgm() != null && bgm().isPlaying();
	}

	/** A new player (not one left from before) plays the menu music. */
	private void waitMenuMusic(MediaPlayer old) {
		waitFor(() -> bgm() != old && musicPlays());
		assertEquals(2131099663, shadowOf(bgm()).getSourceResId());
	}

	/** The main mode has played its intro. */
	private void waitMain() {
		waitFor(() -> inMode(2) && !menu("overlayActive"));
	}

	private void waitOptions() {
		waitFor(() -> inMode(5) && !menu("transitionActive") && !menu("optionsActive"));
	}

	private void waitScores() {
		waitFor(() -> inMode(3) && !menu("transitionActive") && !menu("scoreSlideInActive"));
	}

	private boolean back() {
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void introPlaysInThenTakesInputAndPlaysMenuMusic() {
		launch();
		MediaPlayer old = bgm();
		tap(320, 197); // select, while the intro plays
		pause(100);
		assertEquals(1, view.boardStatus);
		assertSame(old, bgm());
		waitMain();
		assertTrue(((MovingPoint) get(view.menuBoard, "sliderPath")).hasArrived());
		waitMenuMusic(old);
		tap(320, 197);
		waitFor(() -> view.boardStatus == 6);
	}

	@Test
	public void mainButtonsOpenTheirBoardsAndLeavingReleasesTheMenu() {
		launch();
		waitMain();
		waitMenuMusic(null);
		MediaPlayer menuMusic = bgm();
		tap(319, 407); // menu: help
		waitFor(() -> view.boardStatus == 5);
		assertNull(get(view.menuBoard, "backgroundBitmap"));
		assertFalse(musicPlays());
		// the stopped menu music is let go, so a resume has nothing to restart
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(menuMusic).getState());
		controller.pause().resume();
		assertNull(bgm());
		back();
		waitMain();
		assertNotNull(get(view.menuBoard, "backgroundBitmap"));
		waitMenuMusic(null);
		tap(316, 266); // start: no saved game, so the story board
		waitFor(() -> view.boardStatus == 2);
	}

	@Test
	public void optionsAreAppliedSavedAndReadBackWithScoresOnTheNextLaunch() throws Exception {
		prefs().edit().putInt("difficulty", 1).putInt("level", 5).commit();
		launch();
		MediaPlayer old = bgm();
		waitMain();
		waitMenuMusic(old);
		tap(317, 336); // sound: endless not yet enabled
		pause(100);
		assertEquals(1, view.boardStatus);
		ShadowSoundPool pool = shadowOf(SoundManager.soundPool);
		tap(600, 180); // right panel: options
		waitOptions();
		assertTrue(pool.wasResourcePlayed(R.raw.sound15));
		tap(561, 330); // effects off
		pool.clearPlayed();
		tap(167, 300); // the same difficulty keeps the progress
		assertEquals(5, GameSettings.level);
		tap(167, 377);
		assertEquals(2, GameSettings.difficulty);
		assertEquals(0, prefs().getInt("level", -1));
		assertFalse(pool.wasResourcePlayed(R.raw.sound18));
		tap(561, 266); // music off
		assertFalse(musicPlays());
		tap(607, 420); // exit
		waitMain();
		GameSettings.setLevel(8); // as the story saves passing level 8
		for (int score : new int[] {300, 500, 100, 400, 500}) {
			GameSettings.recordStoryScore(score);
			GameSettings.recordEndlessScore(score / 10);
		}
		MediaPlayer last = bgm();
		finish();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState()); // released at destroy
		assertNull(bgm());
		GameSettings.difficulty = 0;
		GameSettings.musicOn = GameSettings.soundOn = true;
		GameSettings.pathThrough = false;
		GameSettings.storyHighScore1 = GameSettings.endlessHighScore4 = 0;
		launch();
		assertEquals(2, GameSettings.difficulty);
		assertFalse(GameSettings.musicOn || GameSettings.soundOn || SoundManager.sfxEnabled);
		assertArrayEquals(new int[] {500, 500, 400, 300, 100, 50, 50, 40, 30, 10}, new int[] {
				GameSettings.storyHighScore1, GameSettings.storyHighScore2, GameSettings.storyHighScore3,
				GameSettings.storyHighScore4, GameSettings.storyHighScore5, GameSettings.endlessHighScore1,
				GameSettings.endlessHighScore2, GameSettings.endlessHighScore3, GameSettings.endlessHighScore4,
				GameSettings.endlessHighScore5});
		waitMain();
		pause(200);
		assertFalse(musicPlays());
		tap(600, 180);
		waitOptions();
		old = bgm();
		tap(487, 266); // music on: the menu music starts now
		waitMenuMusic(old);
		assertTrue(back());
		waitMain();
		tap(317, 336); // sound: endless, enabled by the saved pathThrough
		waitFor(() -> view.boardStatus == 4);
	}

	@Test
	public void scoreBoardSubmitsOrToastsWithoutNetwork() {
		launch();
		waitMain();
		tap(80, 140); // left panel: score board
		waitScores();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(500, 412); // submit
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Submit Score Failed"));
		shadowOf(cm).setActiveNetworkInfo(network);
		shadowOf(cm).setBackgroundDataSetting(true);
		tap(500, 412);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, ShadowToast.shownToastCount());
		tap(648, 412); // restart
		waitMain();
	}

	@Test
	public void backLeavesTheScoreBoardThenFinishesFromTheMainMenu() {
		launch();
		waitMain();
		tap(80, 140);
		waitScores();
		assertTrue(back());
		waitMain();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
