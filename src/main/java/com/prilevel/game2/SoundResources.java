package com.prilevel.game2;

import com.prilevel.R;

/** The sound types the game plays and, at the same index, the raw resource of each. */
public class SoundResources {
	public static int[] soundIndices = {1, 2, 3, 4, 5, 7, 8, 9, 10, 12, 13, 14, 15, 17, 18, 19, 20, 21, 22, 23, 24, 25, 27, 28, 29, 30};
	public static int[] resourceIds = {R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4, R.raw.sound5,
			R.raw.sound7, R.raw.sound8, R.raw.sound9, R.raw.sound10, R.raw.sound12, R.raw.sound13, R.raw.sound14,
			R.raw.sound15, R.raw.sound17, R.raw.sound18, R.raw.sound19, R.raw.sound20, R.raw.sound21, R.raw.sound22,
			R.raw.sound23, R.raw.sound24, R.raw.sound25, R.raw.sound27, R.raw.sound28, R.raw.sound29, R.raw.sound30};
}
