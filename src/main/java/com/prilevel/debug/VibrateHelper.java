/*
 * Wraps the system vibrator with a fixed pattern that is played once or repeated.
 */
package com.prilevel.debug;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelper {
	Vibrator vibrator;
	/**
	 * Android reads this pattern as wait 100 ms, then vibrate 50 ms.
	 */
	long[] pattern = { 100, 50 };

	public VibrateHelper(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void vibrate() {
		vibrateRepeat(-1);
	}

	public void vibrateRepeat(int nRepeat) {
		// A repeat of -1 plays the pattern once; an index repeats from that position until the
		// vibration is cancelled.
		vibrator.vibrate(pattern, nRepeat);
	}

}
