// Stand-in for the MobWIN SDK's plugin loader: downloads nothing, keeps the plugin updates it is handed.
package com.tencent.exmobwin.plugin;

import android.content.Context;

import com.tencent.exmobwin.data.PluginInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class PluginLoader {
	public final ArrayList<PluginInfo> updates = new ArrayList<PluginInfo>();

	public PluginLoader(Context context, boolean sdCard, HashMap types) {
	}

	public void update(PluginInfo info) {
		updates.add(info);
	}

	public void release() {
		updates.clear();
	}
}
