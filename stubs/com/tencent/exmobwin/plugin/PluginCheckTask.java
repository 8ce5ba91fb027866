// Stand-in for the MobWIN SDK's plugin check: builds the report when made and only logs it, sends nothing.
package com.tencent.exmobwin.plugin;

import org.json.JSONObject;

import java.util.ArrayList;

public class PluginCheckTask implements Runnable {
	private final JSONObject report;

	public PluginCheckTask(PluginManager manager, ArrayList plugins) {
		report = manager.buildReport(plugins);
	}

	public void run() {
		PluginLog.debug("PluginCheckTask", "report (not sent): " + report);
	}
}
