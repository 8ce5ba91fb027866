// Stand-in for the MobWIN SDK's plugin logger: writes to android.util.Log.
package com.tencent.exmobwin.plugin;

import android.util.Log;

public class PluginLog {
	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
