// Stand-in for the MobWIN SDK's answer codec: its encoding is unknown, so data passes through unchanged.
package com.tencent.exmobwin.plugin;

public class PluginCodec {
	public static byte[] decode(byte[] data) {
		return data;
	}
}
