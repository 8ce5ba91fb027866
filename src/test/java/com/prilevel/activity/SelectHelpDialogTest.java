package com.prilevel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilevel.R;
import com.prilevel.game2.GameSettings;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class SelectHelpDialogTest extends HostTest {

	/** Taps until the board reacts, giving each tap time to take effect. */
	private void press(float x, float y, BooleanSupplier done) {
		waitFor(() -> {
			tap(x, y);
			pause(300);
			return done.getAsBoolean();
		});
	}

	/** Taps a menu button once the menu takes input (after its intro). */
	private void menu(float x, float y, int status) {
		waitFor(() -> view.boardStatus == 1
				&& ReflectionHelpers.<Boolean>getField(view.menuBoard, "inputEnabled"));
		tap(x, y);
		waitFor(() -> view.boardStatus == status);
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.missionlist);
	}

	private String title(int position) {
		ListView list = list();
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.missionTitle)).getText().toString();
	}

	private void clickRow(int position) {
		ListView list = list();
		list.setSelection(position);
		layOut();
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				position);
		pause(300);
	}

	/** Runs the window's layout pass (the choreographer's frame). */
	private void layOut() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private int missionPixel() {
		return holder().frame().getPixel(220, 180);
	}

	private int scenePixel(int n) {
		return BitmapFactory.decodeResource(activity.getResources(),
				activity.getResources().getIdentifier("scene" + n, "drawable", "com.prilevel"))
				.getPixel(10, 10);
	}

	/** Select opens the list on the current level; rows select and confirm opens the story. */
	@Test
	public void missionSelectListsSelectsAndConfirms() {
		prefs().putInt("level", 9).putInt("maxLevelNum", 10).commit();
		launch();
		menu(320, 197, 6);
		waitFor(() -> list().getVisibility() == View.VISIBLE);
		assertEquals(15, list().getAdapter().getCount());
		assertEquals("Mission 11", title(10));
		assertEquals("?", title(11));
		layOut();
		assertEquals(9, list().getFirstVisiblePosition());
		waitFor(() -> missionPixel() == scenePixel(10));
		clickRow(12);
		assertEquals(scenePixel(10), missionPixel());
		clickRow(1);
		waitFor(() -> missionPixel() == scenePixel(2));
		tap(200, 300);
		waitFor(() -> view.boardStatus == 2);
		assertEquals(1, GameSettings.level);
		waitFor(() -> list().getVisibility() != View.VISIBLE);
	}

	/** pathThroughV2 unlocks all; the back rect and the back key return to the menu. */
	@Test
	public void unlocksAndBackLeaveSelect() {
		prefs().putBoolean("isPathThroughV2", true).commit();
		launch();
		menu(320, 197, 6);
		waitFor(() -> list().getVisibility() == View.VISIBLE);
		assertEquals("Mission 15", title(14));
		tap(700, 420);
		waitFor(() -> view.boardStatus == 1 && list().getVisibility() != View.VISIBLE);
		menu(320, 197, 6);
		waitFor(() -> list().getVisibility() == View.VISIBLE);
		back();
		waitFor(() -> view.boardStatus == 1 && list().getVisibility() != View.VISIBLE);
	}

	/** Help shows its first page, a tap the second, the next tap the menu; back leaves too. */
	@Test
	public void helpPagesAndBack() {
		launch();
		menu(319, 407, 5);
		waitFor(() -> page("new_btn_active"));
		tap(400, 240);
		waitFor(() -> page("new_btn_idle"));
		tap(400, 240);
		waitFor(() -> view.boardStatus == 1);
		menu(319, 407, 5);
		waitFor(() -> page("new_btn_active"));
		back();
		waitFor(() -> view.boardStatus == 1);
	}

	/** Back in a story mission: cancel plays on, confirm leaves through the board's release. */
	@Test
	public void backDialogInStoryMission() {
		launch();
		menu(316, 266, 2);
		back();
		waitFor(() -> view.boardStatus == 1);
		menu(316, 266, 2);
		press(400, 240, () -> view.boardStatus == 3);
		dialogRoundTrip(() -> view.boardStatus == 3 && view.gameBoard.state == 2);
	}

	/** Back in an endless level opens the same dialog. */
	@Test
	public void backDialogInEndlessLevel() {
		prefs().putBoolean("isPathThough", true).commit();
		launch();
		menu(318, 336, 4);
		dialogRoundTrip(() -> view.boardStatus == 4
				&& view.endlessBoard.gameState == view.endlessBoard.STATE_PLAYING);
	}

	private void dialogRoundTrip(BooleanSupplier playing) {
		waitFor(playing);
		back();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.cancel).performClick();
		pause(300);
		assertFalse(dialog.isShowing());
		assertTrue(playing.getAsBoolean());
		back();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.confirm).performClick();
		waitFor(() -> view.boardStatus == 1);
		assertFalse(dialog.isShowing());
		assertTrue(shadowOf(activity.getSystemService(SensorManager.class)).getListeners().isEmpty());
	}

	private SharedPreferences.Editor prefs() {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences("SniperSettings", Context.MODE_PRIVATE).edit();
	}

	private void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pause(100);
	}

	/** The frame shows the given full-screen page. */
	private boolean page(String name) {
		Bitmap page = BitmapFactory.decodeResource(activity.getResources(),
				activity.getResources().getIdentifier(name, "drawable", "com.prilevel"));
		return holder().frame().getPixel(1, 1) == page.getPixel(0, 0);
	}
}
