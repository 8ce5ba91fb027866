/*
 * Stands in for SurfaceView under Robolectric, giving each view one fixed 800x480 holder. Every
 * lockCanvas wraps the same backing bitmap, so drawing builds up across frames. Each
 * unlockCanvasAndPost then snapshots that bitmap, so tests can read pixels of the last posted
 * frame through frame(). getHolder and getFakeSurfaceHolder both return this same holder, so the
 * app and the tests see one surface.
 */
package com.prilevel.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** The host's surface: lockCanvas draws into an 800x480 bitmap, kept as the last posted frame. */
@Implements(SurfaceView.class)
public class ShadowHostSurfaceView extends ShadowSurfaceView {

	final HostHolder holder = new HostHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}

	public static class HostHolder extends FakeSurfaceHolder {
		private final Bitmap surface = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		private Bitmap frame;

		@Override
		public Canvas lockCanvas() {
			return new Canvas(surface);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// The dirty rectangle is ignored, and the whole surface is handed out.
			return lockCanvas();
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			// This is an immutable copy, so drawing the next frame into surface leaves the frame a
			// test is reading unchanged.
			frame = surface.copy(Bitmap.Config.ARGB_8888, false);
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, 800, 480);
		}

		/** The last posted frame, or null before the first. */
		public synchronized Bitmap frame() {
			return frame;
		}
	}
}
