// Stand-in for the MobWIN SDK's plugin store: one JSON record per plugin type in SharedPreferences.
package com.tencent.exmobwin.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginStorage {
	private final SharedPreferences prefs;

	public PluginStorage(Context context, boolean sdCard) {
		prefs = context.getSharedPreferences("mobwin_plugins", Context.MODE_PRIVATE);
	}

	public PluginInfo get(int type) {
		String raw = prefs.getString("plugin" + type, null);
		if (raw == null)
			return null;
		try {
			JSONObject o = new JSONObject(raw);
			PluginInfo info = new PluginInfo();
			info.state = o.getInt("state");
			info.downUrl = o.optString("url", null);
			info.md5 = o.optString("md5", null);
			info.version = o.optString("version", null);
			info.path = o.optString("path", null);
			return info;
		} catch (JSONException e) {
			return null;
		}
	}

	public void save(PluginInfo info) {
		try {
			JSONObject o = new JSONObject().put("state", info.state).put("url", info.downUrl)
					.put("md5", info.md5).put("version", info.version).put("path", info.path);
			prefs.edit().putString("plugin" + info.type, o.toString()).commit();
		} catch (JSONException e) {
		}
	}
}
