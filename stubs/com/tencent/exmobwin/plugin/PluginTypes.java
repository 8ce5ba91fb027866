// Stand-in for the MobWIN SDK's plugin types: type 0 (base) and 1 (banner) to jar name.
package com.tencent.exmobwin.plugin;

import java.util.HashMap;

public class PluginTypes {
	public static final HashMap<Integer, String> jarNames = new HashMap<Integer, String>();

	static {
		jarNames.put(0, "base");
		jarNames.put(1, "banner");
	}
}
