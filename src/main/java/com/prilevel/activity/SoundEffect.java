/*
 * Holds one queued sound request. When effects are on and music is not paused, it plays through
 * SoundManager's shared SoundPool, then always returns itself to SoundManager's recycle list.
 */
package com.prilevel.activity;

import com.prilevel.debug.Logger;

class SoundEffect {
	int soundId;
	float leftVolume;
	float rightVolume;
	float rate = 1;
	int timestamp;

	private void recycle() {

		SoundManager.recycledEffects.add(this);
	}

	public void play() {
		if (SoundManager.sfxEnabled && !SoundManager.musicPaused) {
			 Logger.log("play sound --"+soundId);
			// Only sound 3 uses its rate and keeps its stream id in lastStreamId; the rest play at
			// rate 1.
			if (soundId == 3)
				SoundManager.lastStreamId = SoundManager.soundPool.play(
						SoundManager.soundIds[soundId], leftVolume,
						rightVolume, 1, 0, rate);
			else
				SoundManager.soundPool.play(SoundManager.soundIds[soundId],
						leftVolume, rightVolume, 1, 0, 1);
			Logger.log("play sound ..");
		}
		this.recycle();
	}
}
