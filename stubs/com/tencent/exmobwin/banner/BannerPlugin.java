// Stand-in for the MobWIN SDK's banner plugin (type 1): loading only records whether its jars are ready.
package com.tencent.exmobwin.banner;

import android.content.Context;

import com.tencent.exmobwin.plugin.PluginBase;

public class BannerPlugin extends PluginBase {
	private static final BannerPlugin instance = new BannerPlugin();
	public boolean loaded;

	private BannerPlugin() {
		super(1);
	}

	public static BannerPlugin getInstance() {
		return instance;
	}

	public void load(Context context, String appId, String bannerId, String slotId) {
		attach(context);
		load();
	}

	public void load() {
		loaded = isReady();
	}

	public void unload(Context context) {
		loaded = false;
		detach();
	}
}
