/*
 * Debug logging switch: both methods write to the Android debug log only while enabled is true.
 */
package com.prilevel.debug;

import android.util.Log;

public class Logger {
	public static boolean enabled = true;
	public static boolean verbose = true;

	public static void logWithTag(Object obj, String s) {
		// The tag is the caller's class name, so obj must not be null.
		if (enabled)
			Log.d(obj.getClass().getName() + ">>>>>>>>>>>>>", s);
	}

	public static void log(String s) {
		if (enabled)
			Log.d("sniper", s);
	}
}
