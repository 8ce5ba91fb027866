// Stand-in for the MobWIN SDK's plugin record: type (-1 until known), state (0 installed, 1 to update, 2 downloaded), url, md5, version, path.
package com.tencent.exmobwin.data;

public class PluginInfo {
	int type = -1;
	int state;
	String downUrl, md5, version, path;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
