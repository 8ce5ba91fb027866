/*
 * Runs the game loop on its own thread, which starts as soon as the object is built. Each pass
 * holds the surface holder lock and does one of two things: it runs the one-time loading step, or
 * it draws the board chosen by the view's boardStatus. It then dispatches touch events, advances
 * the sound queue, paces the pass to about 16 ms, and blocks while the view is paused. All state
 * is shared through SniperView fields, and canDraw gates every draw.
 */
package com.prilevel.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.util.Log;

import com.prilevel.debug.FpsCounter;
import com.prilevel.debug.Logger;
import com.prilevel.game2.GameSettings;
import com.prilevel.game2.SoundResources;

class GameThread extends Thread {
	final SniperView view;
	private boolean surfaceResized = false;
	private long frameTime;
	private boolean canDraw = false;
	/**
	 * True until the first loading pass has drawn the background and set up audio.
	 */
	private boolean showLoading = true;

	/**
	 * start() comes last, so run() on the new thread sees view already assigned, and the caller
	 * gets a thread that is already running.
	 */
	public GameThread(SniperView view) {
		super();

		this.view = view;

		start();
	}

	private void initAudio() {
		AudioManager am = (AudioManager) this.view.context
				.getSystemService(Context.AUDIO_SERVICE);
		am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		SoundManager.setMusicEnabled(GameSettings.isMusicOn());
		SoundManager.setSfxEnabled(GameSettings.isSoundOn());
		SoundManager.loadSounds(this.view.context,
				SoundResources.soundIndices, SoundResources.resourceIds);
	}

	/**
	 * boardStatus 1 to 6 picks the board to draw; 0 (loading) and any other value draw nothing.
	 */
	private void drawFrame(Canvas c) {
		if (this.view.boardStatus == 1) {
			this.view.menuBoard.draw(c);
			
		} else if (this.view.boardStatus == 2) {
			this.view.storyBoard.draw(c);
		} else if (this.view.boardStatus == 3) {
			this.view.gameBoard.draw(c);
		} else if (this.view.boardStatus == 4) {
			this.view.endlessBoard.draw(c);
		} else if (this.view.boardStatus == 5) {
			this.view.helpBoard.draw(c);
		} else if (this.view.boardStatus == 6) {
			this.view.selectBoard.draw(c);

		} 
	}

	/**
	 * Takes the same holder lock that run() keeps for a whole frame, so the flag changes only
	 * between frames and never mid-draw.
	 */
	public void setCanDraw(boolean canDraw) {
		synchronized (this.view.surfaceHolder) {
			this.canDraw = canDraw;
		}
	}

	/**
	 * Only the first call switches boardStatus to 0, which sends run() into the loading branch;
	 * later calls return at once.
	 */
	public void onSurfaceSizeChanged(int width, int height) {
		Logger.log("setSurfaceSize");
		if (surfaceResized) { // only resize once
			return;
		}
		Logger.logWithTag(this, "has lock of mSurfaceHolder   "
				+ Thread.holdsLock(this.view.surfaceHolder));
		synchronized (this.view.surfaceHolder) {
			Logger.logWithTag(this, "has lock of mSurfaceHolder   "
					+ Thread.holdsLock(this.view.surfaceHolder));

			this.view.boardStatus = 0; // show loading

		}

		surfaceResized = true;

	}

	@Override
	public void run() {
		// The loop runs while gameRunning stays true; clearing it from another thread ends the
		// loop after the current pass finishes.
		this.view.paused = false;
		this.view.gameRunning = true;
		Logger.log("gameThread starting");

		this.view.loadBackground();

		this.view.logicTimer.measure();
		Log.i(" mBoardStatus", "mBoardStatus =" + this.view.boardStatus);
		while (this.view.gameRunning) {

			synchronized (this.view.surfaceHolder) {

				if (canDraw) {
					if (this.view.boardStatus == 0) {

						
						// The first loading pass shows the background once, frees it and sets up
						// audio. Every later pass with boardStatus still 0 calls loadBoards
						// instead.
						if (showLoading) {
							Canvas c = this.view.surfaceHolder.lockCanvas();
							if (c != null) {
								try {
									
									if (this.view.background != null)
										c.drawBitmap(this.view.background, 0, 0,
												null);

								} finally {
									this.view.surfaceHolder
											.unlockCanvasAndPost(c);
								}
							}
							// The background is only drawn in this single pass, so the bitmap is
							// recycled and dropped right after being posted.
							if (this.view.background != null
									&& !this.view.background.isRecycled()) {
								this.view.background.recycle();
								this.view.background = null;
								System.gc();
							}
							
							initAudio();
							showLoading = false;
							SoundManager.queueSound(7);
							Logger.logWithTag(this, "draw loading");
						} else {
							this.view.loadBoards();
						}

					} else {

						Canvas c = this.view.surfaceHolder.lockCanvas();
						if (c != null) {
							try {
								drawFrame(c);
							} finally {
								this.view.surfaceHolder
										.unlockCanvasAndPost(c);
							}
						}

						// Queued runnables run on this thread after the frame is posted, still
						// under the holder lock, and only while a board is being drawn.
						this.view.runnableQueue.runAll();
					}

				}
			}

			// kickstart onTouch events from UI
			this.view.dispatchTouchEvents();

			// update sound queue
			SoundManager.updateSoundQueue();

			this.frameTime = this.view.logicTimer.measure();
			FpsCounter.tick(this.frameTime);
			// Sleeps the rest of a 16 ms frame: a frameTime of 10 sleeps 6, and 16 or more does
			// not sleep.
			if (this.frameTime < 16) {
				try {
					Thread.sleep(16 - this.frameTime);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			// pause if paused
			synchronized (this.view.lock) {
				// Interrupts are ignored and paused is checked again, so another thread must clear
				// paused and notify on view.lock to resume the loop.
				while (this.view.paused) {
					try {
						this.view.lock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}
}
