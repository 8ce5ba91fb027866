// Stand-in for the MobWIN SDK's plugin refresh: fetches nothing, only logs.
package com.tencent.exmobwin.plugin;

public class PluginRefreshTask implements Runnable {
	public PluginRefreshTask(PluginManager manager) {
	}

	public void run() {
		PluginLog.debug("PluginRefreshTask", "refresh");
	}
}
