// Stand-in for the MobWIN SDK's network helper: the active network's type name.
package com.tencent.exmobwin.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	public static String getNetType(Context context) {
		NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return ni == null ? "none" : ni.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
