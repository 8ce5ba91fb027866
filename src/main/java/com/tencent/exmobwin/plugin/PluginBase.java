/*
 * Base for a downloadable plugin that holds the attached Android context and locates the plugin's
 * jars. isReady looks for the shared jar (type 0) and the plugin's own jar (keyed by version) in
 * the first of two plugin directories that contains each one, and records where each was found.
 * The name getters then join that directory with the jar name. attach must come before these
 * checks, because the directory lookup uses the context.
 */
package com.tencent.exmobwin.plugin;

import android.content.Context;

import com.tencent.exmobwin.util.PluginFiles;

import java.io.File;

public abstract class PluginBase {
	public static final String MOBWIN_DATA_PATH = "/Tencent/MobWIN_DATA/";

	public int version;
	private Context context;
	protected String basePath;
	protected String pluginFile;
	protected String pluginMd5;
	protected String localPath;
	protected String remotePath;

	public PluginBase(int pluginVersion) {
		this.context = null;
		this.basePath = "";
		this.pluginFile = "";
		this.pluginMd5 = "";
		this.localPath = "";
		this.remotePath = "";
		this.version = pluginVersion;
	}

	public void attach(Context aContext) {
		context = aContext;
	}

	public void detach() {
		context = null;
	}

	public abstract void load();

	protected boolean checkJar(int type) {
		boolean bRet = true;

		String fileName = PluginTypes.jarNames.get(type) + ".jar";

		String filePath = PluginFiles.getPluginDir(context, true);
		// The directory from getPluginDir(context, true) is tried before the one from false. A jar
		// found in neither leaves the recorded path unchanged and returns false.
		if (filePath != null && new File(filePath, fileName).exists()) {
			if (type == 0)
				localPath = filePath;
			else
				remotePath = filePath;
		} else if ((filePath = PluginFiles.getPluginDir(context, false)) != null
				&& new File(filePath, fileName).exists()) {
			if (type == 0)
				localPath = filePath;
			else
				remotePath = filePath;
		} else
			bRet = false;

		return bRet;
	}

	protected String getLocalJarName() {
		// The directory and file name are joined directly, so the stored directory string must end
		// with a separator.
		return localPath + PluginTypes.jarNames.get(0) + ".jar";
	}

	protected String getRemoteJarName() {
		return remotePath + PluginTypes.jarNames.get(version) + ".jar";
	}

	public Context getContext() {
		return this.context;
	}

	public boolean isReady() {
		// The non-short-circuit & makes both jars get searched and both paths recorded, even when
		// the first jar is missing.
		return checkJar(0) & checkJar(version);
	}
}
