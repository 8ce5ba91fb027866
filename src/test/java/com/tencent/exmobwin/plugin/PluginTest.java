/*
 * Unit tests under Robolectric for the plugin manager singleton and its helpers. Plugin jars are
 * faked as one-byte files in the plugin and temp directories. Server answers are JSON built by
 * answer(). tearDown destroys the manager after each test, and the last test shows this replaces
 * the instance. The field m of the next test object therefore holds a fresh manager.
 */
package com.tencent.exmobwin.plugin;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Environment;

import com.tencent.exmobwin.banner.BannerPlugin;
import com.tencent.exmobwin.data.LocalPlugin;
import com.tencent.exmobwin.data.PluginInfo;
import com.tencent.exmobwin.data.PluginStorage;
import com.tencent.exmobwin.net.NetRequest;
import com.tencent.exmobwin.util.PluginFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
	/**
	 * This is the digest the tests expect for a jar as jar() writes it.
	 */
	static final String MD5_A = "0cc175b9c0f1b6a831c399e269772661";
	Application app = RuntimeEnvironment.getApplication();
	PluginManager m = PluginManager.getInstance();

	static void jar(String dir, String name) throws IOException {
		// Only the single byte matters, because the tests check the md5 of the file and not any
		// jar content.
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".jar"));
		out.write('a');
		out.close();
	}

	static String answer(String url) {
		// The answer holds two plugins: type 0 with an empty downUrl and type 1 with the given
		// url. The single quotes become double quotes to make valid JSON.
		return ("{'code':1,'plugins':[{'downUrl':'','pluginMd5':'m','pluginVersion':'2','type':0},"
				+ "{'downUrl':'" + url + "','pluginMd5':'m','pluginVersion':'2','type':1}]}").replace('\'', '"');
	}

	@After
	public void tearDown() {
		PluginManager.getInstance().destroy();
	}

	@Test
	public void isReadyWithJarsOnExternalAndInternalStorage() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PluginBase plugin = BannerPlugin.getInstance();
		plugin.attach(app);
		// The plugin is ready only once both jars exist, one in each plugin directory.
		assertFalse(plugin.isReady());
		jar(PluginFiles.getPluginDir(app, true), "base");
		jar(PluginFiles.getPluginDir(app, false), "banner");
		assertTrue(plugin.isReady());
	}

	@Test
	public void initTakesLock() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		m.init(app, new int[] {1});
		assertTrue(m.initialized);
		// init takes a lock file under the root directory, which destroy removes again.
		assertTrue(new File(PluginFiles.getRootDir() + "lock").isFile());
		assertNotNull(m.getLoader());
	}

	@Test
	public void collectPlugins() throws IOException {
		m.init(app, new int[] {1});
		String dir = PluginFiles.getPluginDir(app, false);
		jar(dir, "base");
		// The banner jar sits in the temp directory, and a stored type 1 entry has state 2.
		jar(PluginFiles.getTempDir(app, false), "banner");
		PluginStorage storage = new PluginStorage(app, false);
		PluginInfo info = new PluginInfo();
		info.setType(1);
		info.setState(2);
		storage.save(info);
		ArrayList list = m.collectPlugins(false);
		assertEquals(1, list.size());
		assertEquals(MD5_A, ((LocalPlugin) list.get(0)).getMd5());
		// Collecting leaves banner.jar in the plugin directory and reports one plugin with the md5
		// of the byte file.
		assertTrue(new File(dir, "banner.jar").isFile());

		info.setType(0);
		info.setState(1);
		storage.save(info);
		list = m.collectPlugins(false);
		// A stored type 0 entry with state 1 is queued as an update in the loader. The first
		// plugin listed is now type 1.
		assertEquals(0, m.getLoader().updates.get(0).getType());
		assertEquals(1, ((LocalPlugin) list.get(0)).getType());
		assertEquals(MD5_A, ((LocalPlugin) list.get(0)).getMd5());
	}

	@Test
	public void parsePluginsSkipsEmptyUrl() {
		ArrayList list = m.parsePlugins(answer("http://x/b.jar"));
		assertEquals(1, list.size());
		// The type 0 entry with an empty downUrl is dropped.
		assertEquals(1, ((PluginInfo) list.get(0)).getType());
	}

	@Test
	public void buildReport() throws Exception {
		m.context = app;
		LocalPlugin p = new LocalPlugin();
		p.setType(1);
		p.setMd5("m");
		JSONObject report = m.buildReport(new ArrayList(Arrays.asList(p)));
		assertEquals("2.0", report.getString("basicVersion"));
		// External storage is not set mounted in this test, so hasSdCard comes back false.
		assertFalse(report.getBoolean("hasSdCard"));
		assertEquals("m", report.getJSONArray("plugins").getJSONObject(0).getString("pluginMd5"));
	}

	@Test
	public void onResponseUpdatesThenOnError() throws Exception {
		m.init(app, new int[] {1});
		NetRequest request = new NetRequest();
		request.type = 1;
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		response.setEntity(new ByteArrayEntity(answer("http://x/b.jar").getBytes("utf-8")));
		m.onResponse(response, request);
		// A response to a type 1 request queues the one plugin that has a url. onError is then
		// only required not to throw.
		assertEquals(1, m.getLoader().updates.size());
		m.onError(404, request);
	}

	@Test
	public void updateBannersLoadsThenUnloads() {
		m.init(app, new int[] {1});
		m.updateBanners("a", "b", "s", true);
		assertSame(app, BannerPlugin.getInstance().getContext());
		m.updateBanners("a", "b", "s", false);
		// Passing true attaches the app context to the banner plugin, and passing false detaches
		// it.
		assertNull(BannerPlugin.getInstance().getContext());
	}

	@Test
	public void destroyDropsLockAndInstance() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		m.init(app, new int[0]);
		m.destroy();
		assertFalse(new File(PluginFiles.getRootDir() + "lock").exists());
		assertNotSame(m, PluginManager.getInstance());
	}
}
