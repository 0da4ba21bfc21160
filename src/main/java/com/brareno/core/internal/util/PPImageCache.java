package com.brareno.core.internal.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brareno.core.internal.ImageGetter;

import java.io.File;
import java.io.FileInputStream;

/**
 * Bitmaps by url, kept as files of {@link Cache}.
 */
public class PPImageCache {

	public static Bitmap getBitmapFromDiskCache(String url) {
		FileInputStream in = Cache.checkAndGetFileStream(Cache.getCacheFileName(url));
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			Util.closeQuietly(in);
		}
	}

	public static void addBitmapToCache(String url, Bitmap bitmap) {
		if (url == null || bitmap == null) {
			return;
		}
		File png = ImageGetter.createTempPngFile(bitmap);
		if (png != null) {
			Cache.saveFile(Cache.getCacheFileName(url), png);
			png.delete();
		}
	}
}
