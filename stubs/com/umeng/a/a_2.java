// Stand-in for the analytics SDK's session calls from GameActivity (c: create, a: pause, b: resume); records and sends nothing.
package com.umeng.a;

import android.content.Context;

public class a_2 {
	public static void a(Context context) {}

	public static void b(Context context) {}

	public static void c(Context context) {}
}
