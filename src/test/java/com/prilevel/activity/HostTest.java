package com.prilevel.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts GameActivity the way the host does: the launch with window focus, then the surface's
 * callbacks at 800x480; the game thread then loads and draws the boards by itself.
 */
@RunWith(HostRunner.class)
@Config(shadows = ShadowHostSurfaceView.class)
public abstract class HostTest {
	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;
	protected SniperView view;

	/** Launches the game and waits for the menu board. */
	protected void launch() {
		System.clearProperty("host.exit");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(GameActivity.class).setup().windowFocusChanged(true);
		activity = controller.get();
		view = activity.getSniperView();
		ShadowHostSurfaceView.HostHolder holder = holder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
		}
		waitFor(() -> view.boardStatus == 1);
	}

	protected ShadowHostSurfaceView.HostHolder holder() {
		return (ShadowHostSurfaceView.HostHolder) view.surfaceHolder;
	}

	/** Runs the main looper until the condition holds, failing after 20 seconds. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			pause(10);
		}
	}

	/** Lets the game thread and the main looper run for the given time. */
	protected void pause(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** A touch as the window hands it to the view; the game thread dispatches it. */
	protected void touch(int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.onTouchEvent(event);
		event.recycle();
		waitFor(view.eventQueue::isEmpty);
		pause(50);
	}

	/** The host's surface going away and coming back. */
	protected void surface(boolean created) {
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder().getCallbacks())) {
			if (created) {
				callback.surfaceCreated(holder());
			} else {
				callback.surfaceDestroyed(holder());
			}
		}
	}

	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	@After
	public void finish() throws Exception {
		if (controller == null) {
			return;
		}
		controller.pause().stop();
		surface(false); // the window takes the surface away before the activity is destroyed
		controller.destroy();
		Field tracker = SniperView.class.getDeclaredField("gameThread");
		tracker.setAccessible(true);
		((Thread) tracker.get(view)).join(5000);
	}
}
