// Stand-in for the MobWIN SDK's plugin file helper: folders on external or internal storage, lock file, md5, move, delete, read.
package com.tencent.exmobwin.util;

import android.content.Context;
import android.os.Environment;

import com.tencent.exmobwin.plugin.PluginBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class PluginFiles {
	private static String dir(Context context, boolean sdCard, String name) {
		if (sdCard && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		String path = (sdCard ? getRootDir() : context.getFilesDir().getPath() + PluginBase.MOBWIN_DATA_PATH) + name;
		new File(path).mkdirs();
		return path;
	}

	public static String getPluginDir(Context context, boolean sdCard) {
		return dir(context, sdCard, "plugin/");
	}

	public static String getTempDir(Context context, boolean sdCard) {
		return dir(context, sdCard, "temp/");
	}

	public static String getRootDir() {
		return Environment.getExternalStorageDirectory().getPath() + PluginBase.MOBWIN_DATA_PATH;
	}

	/** 1: lock file present, 0: none, -1: something else in its place. */
	public static int getLockState() {
		File lock = new File(getRootDir() + "lock");
		return lock.isFile() ? 1 : lock.exists() ? -1 : 0;
	}

	public static void createLock() {
		new File(getRootDir()).mkdirs();
		try {
			new File(getRootDir() + "lock").createNewFile();
		} catch (IOException e) {
		}
	}

	public static void deleteLock() {
		deleteFile(getRootDir() + "lock");
	}

	public static String md5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			digest.update(readBytes(in));
			in.close();
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest())
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** Moves the file at source to target; 1 when done. */
	public static int replaceFile(String target, String source) {
		File from = new File(source), to = new File(target);
		if (!from.isFile())
			return 0;
		to.delete();
		return from.renameTo(to) ? 1 : 0;
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	public static void release(Context context) {
	}
}
