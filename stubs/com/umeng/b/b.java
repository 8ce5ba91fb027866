// Stand-in for the analytics SDK's start call made from GameActivity.onCreate; records and sends nothing.
package com.umeng.b;

import android.content.Context;

public class b {
	public static void a(Context context) {}
}
