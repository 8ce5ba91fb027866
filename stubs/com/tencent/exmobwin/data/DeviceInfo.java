// Stand-in for the MobWIN SDK's device details; no IMEI or MAC is readable by apps on current Android, so those are blank.
package com.tencent.exmobwin.data;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

public class DeviceInfo {
	private final Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	public String getImei() {
		return "";
	}

	public String getUuid() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getMac() {
		return "";
	}

	public boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
