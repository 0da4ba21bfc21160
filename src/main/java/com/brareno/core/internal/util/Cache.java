package com.brareno.core.internal.util;

import com.brareno.core.internal.PPCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File cache of downloaded images, under optionalConfig.cacheDirPath or else the app's cache dir.
 */
public class Cache {

	private static File getCacheDir() {
		String path = PPCore.getInstance().getConfig().optionalConfig.cacheDirPath;
		File dir = path != null ? new File(path) : new File(PPCore.getInstance().getCtx().getCacheDir(), "pp_cache");
		dir.mkdirs();
		return dir;
	}

	public static String getCacheFileName(String url) {
		return Util.getMd5(url);
	}

	public static File getTmpDir() {
		File dir = new File(getCacheDir(), "tmp");
		dir.mkdirs();
		return dir;
	}

	/** Copies src into the cache under fileName. */
	public static void saveFile(String fileName, File src) {
		File dst = new File(getCacheDir(), fileName);
		File part = new File(getTmpDir(), fileName + ".part");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			if (!part.renameTo(dst)) {
				PPLog.w("pplus", "cache save failed:" + fileName);
			}
		} catch (Exception e) {
			PPLog.w("pplus", "cache save failed:" + fileName, e);
		} finally {
			Util.closeQuietly(in);
			Util.closeQuietly(out);
			part.delete();
		}
	}

	/** The stream of the cached file, or null when it isn't cached. */
	public static FileInputStream checkAndGetFileStream(String fileName) {
		File f = new File(getCacheDir(), fileName);
		if (!f.isFile()) {
			return null;
		}
		try {
			return new FileInputStream(f);
		} catch (Exception e) {
			PPLog.w("pplus", "cache read failed:" + fileName, e);
			return null;
		}
	}
}
