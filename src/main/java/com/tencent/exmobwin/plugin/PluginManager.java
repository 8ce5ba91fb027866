/*
 * Process-wide manager that keeps plugin jars current. init registers the wanted plugin types,
 * creates the storage and loader, and starts a background check task with the installed jars'
 * types and hashes; buildReport turns such a list into JSON along with device identifiers. HTTP
 * callbacks decode the response, parse the plugin list and hand each entry to the loader. A lock
 * file lets only one process manage the shared external storage at a time, and destroy releases
 * everything, deleting the lock only if this instance created it.
 */
package com.tencent.exmobwin.plugin;

import android.content.Context;
import android.os.Environment;

import com.tencent.exmobwin.banner.BannerPlugin;
import com.tencent.exmobwin.data.DeviceInfo;
import com.tencent.exmobwin.data.LocalPlugin;
import com.tencent.exmobwin.data.PluginInfo;
import com.tencent.exmobwin.data.PluginStorage;
import com.tencent.exmobwin.net.HttpCallback;
import com.tencent.exmobwin.net.NetRequest;
import com.tencent.exmobwin.net.NetworkUtil;
import com.tencent.exmobwin.util.PluginFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginManager implements HttpCallback {
	private static final Object lock = new Object();
	private static PluginManager instance = null;
	public static final String BASE_URL = "http://adv.app.qq.com/mobwin_plugin/";
	private static final String BASIC_VERSION = "2.0";
	/**
	 * How long another process's lock is honoured: 21600000 ms is six hours.
	 */
	private final long lockTimeoutMillis = 21600000L;
	Context context;
	/**
	 * Keys are plugin type numbers: type 0 maps to null and type 1 maps to the banner plugin.
	 */
	private HashMap typeMap;
	/**
	 * Set by parsePlugins and read immediately afterwards by onResponse.
	 */
	private int responseCode;
	private static final int ACTION_NONE = -1;
	private static final int ACTION_LOAD = 0;
	private static final int ACTION_ADD = 1;
	private static final int ACTION_REPLACE = 1;
	private static final int ACTION_DELETE = 2;
	public static final int TYPE_DOWNLOAD = 2;
	public static final int TYPE_INSTALL = 3;
	public static final int MAX_RETRY = 10;
	private PluginStorage storage;
	private PluginLoader loader;
	public boolean initialized;
	private static final String TAG = "PluginManager";
	/**
	 * True only after checkLock has created the lock, so destroy never deletes a lock held by
	 * another process.
	 */
	private boolean lockOwned;
	private static final String SDK_VERSION = "2.0";

	private PluginManager() {
		this.context = null;
		this.typeMap = new HashMap();
		this.responseCode = 0;
		this.storage = null;
		this.loader = null;
		this.initialized = false;
		this.lockOwned = false;
	}

	public static PluginManager getInstance() {
		// Double-checked: the synchronized block runs only while no instance exists.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null)
					instance = new PluginManager();
			}
		}
		return instance;
	}

	public void destroy() {
		PluginLog.info(TAG, "PluginManager destroy!");
		if (this.typeMap != null) {
			this.typeMap.clear();
			this.typeMap = null;
		}
		if (this.loader != null) {
			this.loader.release();
		}
		PluginFiles.release(this.context);
		this.initialized = false;
		// Clearing the singleton makes the next getInstance build a fresh manager, since this
		// one's map and loader are gone.
		instance = null;
		this.context = null;
		this.loader = null;
		this.storage = null;
		deleteLock();
	}

	private LocalPlugin getLocalPlugin(
			boolean sdCard, int type) {
		LocalPlugin plugin = new LocalPlugin();
		plugin.setType(type);
		String dir = PluginFiles.getPluginDir(this.context, sdCard);
		String fileName = PluginTypes.jarNames.get(type) + ".jar";
		File file = new File(dir, fileName);
		// The md5 is set only when the jar exists, so a missing jar is reported without a hash.
		if (file.exists()) {
			String md5 = PluginFiles.md5(file);
			plugin.setMd5(md5);
		}
		return plugin;
	}

	private void checkPlugins(boolean sdCard) {
		// With external storage, the check runs only after this process takes the lock; without
		// it, no lock is used.
		if (sdCard) {
			if (!checkLock())
				return;
		}
		ArrayList plugins = collectPlugins(sdCard);
		if ((plugins == null) || (plugins.isEmpty()))
			return;
		// The check runs on a new thread so that init does not wait for it.
		new Thread(new PluginCheckTask(this,
				plugins)).start();
	}

	public static String getSdkVersion() {
		return SDK_VERSION;
	}

	private boolean checkLock() {
		boolean bRet = false;
		int lockState = PluginFiles.getLockState();
		String lockPath = PluginFiles.getRootDir() + "lock";
		// State 1 means a lock exists: if it is younger than the timeout it blocks this run, and
		// if older it is deleted, but this run still returns false and a later call may take the
		// lock. State 0 means no lock, so this process creates and owns one. Any other state
		// deletes the file.
		if (lockState == 1) {
			long lastModified = new File(lockPath).lastModified();
			if (System.currentTimeMillis() - lastModified < this.lockTimeoutMillis) {
				PluginLog.debug(TAG,
						"lock文件生命没到半天，有其他应用在管理插件，本应用不做处理");
			} else {
				PluginLog.debug(TAG,
						"lock文件生命超过时间限制，删除");
				PluginFiles.deleteLock();
			}
		} else if (lockState == 0) {
			PluginFiles.createLock();
			this.lockOwned = true;
			bRet = true;
		} else {
			PluginFiles.deleteLock();
		}

		return bRet;
	}

	public ArrayList parsePlugins(String data) {
		ArrayList plugins = new ArrayList();
		// Null or empty input yields an empty list.
		if ((data != null) && (!"".equals(data))) {
			try {
				JSONObject root = new JSONObject(data);
				this.responseCode = root.getInt("code");
				// The plugin list is read only for a nonzero code, and a parse error keeps the
				// entries added before it.
				if (this.responseCode != 0) {
					JSONArray pluginArray = root.getJSONArray("plugins");
					for (int i = 0;i < pluginArray.length(); i++) {
						JSONObject item = pluginArray
								.getJSONObject(i);
						String downUrl = item.getString("downUrl");
						String md5 = item.getString("pluginMd5");
						String pluginVersion = item.getString("pluginVersion");
						int type = item.getInt("type");
						// Entries without a download URL are skipped.
						if (("".equals(downUrl)) || (downUrl == null))
							continue;
						PluginInfo info = new PluginInfo();
						info.setType(type);
						info.setDownUrl(downUrl);
						info.setMd5(md5);
						info.setVersion(pluginVersion);
						plugins.add(info);
					}
				}
			} catch (JSONException exception) {
				exception.printStackTrace();
			}
		}
		return plugins;
	}

	public ArrayList collectPlugins(boolean sdCard) {
		// Returns null before init has created the storage, which checkPlugins treats as nothing
		// to do.
		if (this.storage == null)
			return null;
		ArrayList plugins = new ArrayList();
		Iterator iterator = this.typeMap.keySet().iterator();
		while (iterator.hasNext()) {
			int type = ((Integer) iterator.next()).intValue();
			PluginInfo info = this.storage
					.get(type);
			if (info != null) {
				// Stored entries with type -1 take the map key as their type.
				if (info.getType() == -1)
					info.setType(type);
				// State 0 reports the local jar, and state 1 hands the entry to the loader without
				// reporting it. State 2 moves a downloaded jar from the temp directory into place
				// and resets to 0. Types with no stored info are reported as well.
				switch (info.getState()) {
				default:
					continue;
				case 0:
					plugins.add(getLocalPlugin(sdCard,
							type));
					continue;
				case 1:
					this.loader.update(info);
					continue;
				case 2:
					String pluginDir = PluginFiles.getPluginDir(this.context, sdCard);
					String name = PluginTypes.jarNames.get(info.getType());
					String fileName = name + ".jar";
					String pluginPath = pluginDir + fileName;
					String tempDir = PluginFiles.getTempDir(this.context, sdCard);
					String tempPath = tempDir + fileName;
					// A result of 1 records the new path, and any other result deletes the temp
					// file; both cases go back to state 0 and are saved.
					if (PluginFiles.replaceFile(pluginPath, tempPath) == 1) {
						info.setPath(pluginPath);
						info.setState(0);
					} else {
						PluginFiles.deleteFile(tempPath);
						info.setState(0);
					}
					this.storage.save(info);
					continue;
				}
			}
			plugins.add(getLocalPlugin(sdCard, type));
		}

		return plugins;
	}

	protected JSONObject buildReport(ArrayList data) {
		// Elements must be LocalPlugin; null input or a JSON failure yields null.
		if (data == null)
			return null;
		DeviceInfo device = new DeviceInfo(this.context);
		JSONObject report = new JSONObject();
		try {
			report.put("imei", device.getImei());
			report.put("uuid", device.getUuid());
			report.put("mac", device.getMac());
			report.put("basicVersion", BASIC_VERSION);
			report.put("hasSdCard", device.hasSdCard());
			report.put("netType", NetworkUtil.getNetType(this.context));
			JSONArray pluginArray = new JSONArray();
			for (int i = 0; i < data.size(); i++) {
				JSONObject item = new JSONObject();
				LocalPlugin plugin = (LocalPlugin) data.get(i);
				item.put("type", plugin.getType());
				item.put("pluginMd5", plugin.getMd5());
				pluginArray.put(item);
			}
			report.put("plugins", pluginArray);
		}

		catch (JSONException exception) {
			exception.printStackTrace();
			report = null;
		}
		return report;
	}

	public PluginLoader getLoader() {
		return this.loader;
	}

	public void init(Context context, int[] types) {
		PluginLog.info(TAG, "initialized!");
		this.initialized = true;
		this.context = context;
		// Type 0 is always registered, whatever types the caller passes, and only type 1 adds
		// another entry.
		this.typeMap.put(0, null);
		for (int element : types)
			switch (element) {
			case 1:
				this.typeMap.put(1,
						BannerPlugin.getInstance());
			}
		boolean sdCard = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		// The storage and loader must exist before checkPlugins, which reads both.
		this.storage = new PluginStorage(context, sdCard);
		this.loader = new PluginLoader(context, sdCard,
				this.typeMap);
		checkPlugins(sdCard);
	}

	public void updateBanners(String appId, String bannerId, String slotId,
			boolean enabled) {
		// Does nothing after destroy, which nulls the map.
		if ((this.typeMap != null) && (!this.typeMap.isEmpty())) {
			new Thread(new PluginRefreshTask(this)).start();

			Iterator iterator = this.typeMap.keySet()
					.iterator();
			while (iterator.hasNext()) {
				switch (((Integer) iterator
						.next()).intValue()) {
				default:
					break;
				case 1:
					// enabled chooses between loading the banner with the given ids and unloading
					// it.
					if (enabled) 
						BannerPlugin.getInstance().load(this.context, appId,
								bannerId, slotId);
					else
						BannerPlugin.getInstance().unload(this.context);
					break;
				}
			}
		}

	}

	@Override
	public void onError(int errorCode,
			NetRequest request) {
		// Only failures of plugin-check requests, type 1, are logged.
		switch (request.type) {
		case 1:
			PluginLog.info(TAG,
					"Check jar is failed! errorCode: " + errorCode);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponse(HttpResponse response,
			NetRequest request) {
		try {
			byte[] rawBytes = PluginFiles.readBytes(response.getEntity().getContent());
			if (rawBytes == null)
				return;
			// Returns silently when the body cannot be read or decoded.
			byte[] decodedBytes = PluginCodec.decode(rawBytes);
			if (decodedBytes == null)
				return;
			switch (request.type) {
			case 1:
				String body = new String(decodedBytes, "utf-8");
				PluginLog.debug("center_level1", "Check response: " + body);
				ArrayList plugins = parsePlugins(body);
				// A response code of 1 passes every listed plugin to the loader for updating.
				switch (responseCode) {
				case 1:
					for (int i = 0; i < plugins.size(); i++) {
						PluginInfo info = (PluginInfo) plugins.get(i);
						this.loader.update(info);
					}
					break;
				default:
					break;
				}
				if (plugins == null)
					return;
				plugins.clear();
				break;
			default:
				break;
			}
		} catch (Throwable thrown) {
			// Any failure, including an IOException from reading the body, reaches the HTTP caller
			// unwrapped.
			throw sneakyThrow(thrown);
		}
	}

	public void deleteLock() {
		// Skipped when the lock belongs to another process.
		if (this.lockOwned) {
			PluginLog.debug(TAG, "删除lock文件");
			PluginFiles.deleteLock();
		}
	}

	// 不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked after erasure, so the original throwable propagates unchanged. The
		// RuntimeException return type only lets callers write throw sneakyThrow(t), and the
		// method never returns.
		throw (T) thrown;
	}
}
