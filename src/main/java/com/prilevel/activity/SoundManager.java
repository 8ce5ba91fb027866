/*
 * Keeps all audio state in static fields: short effects go through a shared SoundPool, and
 * background music through a single MediaPlayer. playSound and queueSound queue effects, reusing
 * SoundEffect objects from recycledEffects. The game loop calls updateSoundQueue once per frame;
 * on every fifth call it plays up to two queued effects and drops the rest. Music start and pause
 * follow musicEnabled and musicPaused through updateMusicState. soundIds stays all 0 until
 * loadSounds fills it.
 */
package com.prilevel.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.prilevel.debug.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class SoundManager {
	static boolean sfxEnabled = true;
	private static boolean musicEnabled = true;
	
	static boolean musicPaused = false;
	private static boolean soundsLoaded = false;
	/**
	 * Shared by every SoundEffect; plays at most 10 streams at once on the music stream.
	 */
	static SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	/**
	 * Maps a game sound index to the id returned by SoundPool.load; indices must be below 64.
	 */
	static int[] soundIds = new int[64];
	static int lastStreamId = -1;
	private static MediaPlayer bgmPlayer;
	private static int pendingSoundId = -1;
	/**
	 * Counts updateSoundQueue calls since the last drain and is stamped into each queued effect.
	 */
	static int frameCounter = 0;
	static int lastSoundType = 0;

	
	public static Queue soundQueue = new LinkedList();
	/**
	 * Free list of played SoundEffect objects; playSound and queueSound take from its end before
	 * allocating a new one.
	 */
	public static ArrayList recycledEffects = new ArrayList();
	
	public static void playSound(int id, float leftVolume,float rightVolume) {
		SoundEffect effect;
		if (SoundManager.recycledEffects.isEmpty()) {
			effect = new SoundEffect();
		} else {
			effect = (SoundEffect) SoundManager.recycledEffects
					.remove(SoundManager.recycledEffects.size() - 1);
		}
		if (effect != null) {
			effect.soundId = id;
			effect.leftVolume = leftVolume;
			effect.rightVolume = rightVolume;
			effect.timestamp = frameCounter;
			effect.rate=1;
			soundQueue.offer(effect);
		}
	}

	public static void playMusic(Context context, int id, float volume) {

		MediaPlayer newBgm = MediaPlayer.create(context, id);
		// switchBgm may start the new player before this line sets its volume.
		switchBgm(newBgm);
		newBgm.setVolume(volume, volume);

	}

	public static void loadSounds(Context context, int[] ids,
			int[] resourceIds) {
		// Loads only on the first call; later calls do nothing, even with different ids. ids[i]
		// pairs with resourceIds[i] by position.
		if (!soundsLoaded) {
			for (int i = 0; i < ids.length; i++) {
				soundIds[ids[i]] = soundPool.load(context, resourceIds[i], 1);
			}
			soundsLoaded = true;
		}
	}

	public static void switchBgm(MediaPlayer newBgm) {
		boolean musicShouldOn = false;
		if (musicEnabled && !musicPaused) {
			musicShouldOn = true;
		}

		if (bgmPlayer != null && musicShouldOn && !newBgm.isPlaying()) {
			bgmPlayer.pause();
		}
		if (bgmPlayer != null) {
			// The old player is always released, so nothing may use it after a switch.
			bgmPlayer.release();
		}
		bgmPlayer = newBgm;
		if (newBgm != null) {
			newBgm.setLooping(true);
			if (musicShouldOn && !newBgm.isPlaying()) {
				newBgm.start();
			}
		}
	}

	public static void setMusicEnabled(boolean musicOn) {
		musicEnabled = musicOn;
		updateMusicState();
	}

	public static void queueSound(int soundType) {

		SoundEffect effect;
		if (recycledEffects.isEmpty()) {
			effect = new SoundEffect();
		} else {
			effect = (SoundEffect) recycledEffects.remove(recycledEffects
					.size() - 1);
		}
		if (effect != null) {
			float rate=1;
			// Sound 10 is queued with rate 1.3; every other type gets 1.
			if(soundType==10){
				rate=1.3f;
			}
			effect.soundId = soundType;
			effect.leftVolume = 1;
			effect.rightVolume = 1;
			effect.rate=rate;
			effect.timestamp = frameCounter;
			soundQueue.offer(effect);
		}

	}

	public static void setSfxEnabled(boolean soundOn) {
		sfxEnabled = soundOn;
	}

	/**
	 * The reset player is released and dropped, so a later resume finds no player to start.
	 * musicShouldOn is only logged here.
	 */
	public static void resetBgm() {
		boolean musicShouldOn = false;
		if (musicEnabled) {
			musicShouldOn = true;
		}
		Log.w("Media play stop", "Media play stop");
		if (bgmPlayer != null) {
		
			Log.w("SoundManager.bgm", "!= null");
			Log.w("musicShouldOn", "" + musicShouldOn);
			if (bgmPlayer.isPlaying()) {
				bgmPlayer.stop();
			}
			Log.w("bgm.isPlaying()", "" + bgmPlayer.isPlaying());
			bgmPlayer.reset();
			bgmPlayer.release();
			bgmPlayer = null;
		}
	}

	public static void pauseSound() {

		musicPaused = true;
		updateMusicState();
		Logger.log("sound pause");
	}

	public static void resumeSound() {
		musicPaused = false;
		updateMusicState();

	}

	public static void updateSoundQueue() {
		// Trace: calls 1 to 5 raise frameCounter from 0 to 5, and call 6 drains and leaves it at
		// 1, so drains fall on every fifth call after that.
		if (frameCounter >= 5) {
			frameCounter = 0;
			// After sound 3, 5 or 10, one drain is skipped. The early return also skips
			// frameCounter++, so the next drain comes six calls later instead of five.
			if (lastSoundType == 3 
					|| lastSoundType == 10||lastSoundType == 5) {
				lastSoundType = 0;
				return;
			} else {
				if (!soundQueue.isEmpty()) {
					
					// A queued sound 10 plays ahead of older entries; the break stops iterating
					// right after it is removed.
					Iterator it = soundQueue.iterator();
					while(it.hasNext()){
						SoundEffect s=(SoundEffect) it.next();
						if(s.soundId==10){
							
							s.play();
							soundQueue.remove(s);
							lastSoundType = 10;
							
							break;
						}
					}
					
					// The oldest remaining entry plays next, and everything else still queued is
					// discarded unplayed.
					SoundEffect nextSound = (SoundEffect) soundQueue.poll();
					if (nextSound != null) {
						lastSoundType = nextSound.soundId;
						nextSound.play();

					}

					soundQueue.clear();
				}

			}

		}
		frameCounter++;
	}
	
	public static void stopBgm(){
		if (bgmPlayer != null) {
			
			Log.w("SoundManager.bgm", "!= null");
			Log.w("bgm.isPlaying()", "" + bgmPlayer.isPlaying());
			if (bgmPlayer.isPlaying()) {
					bgmPlayer.stop();
				}
			// A stopped player can't start again, so the next board's playMusic brings a new one.
			bgmPlayer.release();
			bgmPlayer = null;

		
		}
		
	}
	
	public static void duckBgmVolume(){
		if (bgmPlayer != null) {
			bgmPlayer.setVolume(0.2f, 0.2f);
		}
	}
	
	/**
	 * Sets a fixed 0.5, whatever volume playMusic used.
	 */
	public static void restoreBgmVolume(){
		if (bgmPlayer != null) {
			bgmPlayer.setVolume(0.5f, 0.5f);
		
		}
	}
	
	/**
	 * Starts or pauses the current player to match musicEnabled and not musicPaused. With no
	 * player it does nothing, and switchBgm applies the same rule to the next player.
	 */
	private static void updateMusicState() {
		if (bgmPlayer != null) {
			boolean musicShouldOn = false;
			if (musicEnabled && !musicPaused) {
				musicShouldOn = true;
			}
			if (musicShouldOn && !bgmPlayer.isPlaying()) {
				bgmPlayer.start();
			} else if (!musicShouldOn && bgmPlayer.isPlaying()) {
				bgmPlayer.pause();
			}
		}
	}
}
