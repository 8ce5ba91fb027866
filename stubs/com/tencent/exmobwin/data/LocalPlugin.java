// Stand-in for the MobWIN SDK's local plugin entry: type and md5 of the jar on this device.
package com.tencent.exmobwin.data;

public class LocalPlugin {
	private int type;
	private String md5;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
