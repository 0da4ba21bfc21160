/*
 * Reads and writes small text files and temporary files for an app. Text files hold one line.
 * writeStringToAppContextFile stores it in the app's files directory and
 * getFileStringFromAppContext reads it back. getFileStringFromOtherAppContext reads the same name
 * from the matching files directory of installed non-system apps. Temp files go in the cache
 * directory, are named by the current second, and are filled by copying a file or by encoding a
 * Bitmap as PNG. getMediaFile maps a content Uri to a file path through MediaStore.
 */
package com.brareno.base.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.brareno.base.manager.PPLoggerManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Locale;

public class PPFileUtil {

	private static PPLogger logger = PPLoggerManager.getLogger(PPFileUtil.class);
	/**
	 * Returns the first line of fileName from the app's own files directory, or null when the file
	 * is absent or reading fails. Checking fileList first avoids an exception when the file is
	 * missing.
	 */
	public static String getFileStringFromAppContext(Context ctx, String fileName) {
		InputStream is = null;
		try {
			String[] ctxFiles = ctx.fileList();
			if (ctxFiles != null) {
				for (String f : ctxFiles) {
					if (f.equals(fileName)) {
						is = ctx.openFileInput(fileName);
						logger.d("got file from local app");
						return readSingleLine(is);
					}
				}
			}
		} catch (Throwable e) {
			logger.e(e);
		} finally {
			PPStreamUtil.closeQuietly(is);
		}
		return null;
	}

	/**
	 * Returns the first line of the first match found by getFileFromInstallApp, or null when
	 * nothing matches or reading fails.
	 */
	public static String getFileStringFromOtherAppContext(Context ctx, String fileName) {

		String content = null;
		File f = getFileFromInstallApp(ctx, fileName);
		if (f != null) {
			InputStream is = null;
			try {
				is = new FileInputStream(f);
				logger.d("got file from other app %s", f.getAbsolutePath());
				content = readSingleLine(is);
			} catch (Throwable e) {
				logger.e(e);
			} finally {
				PPStreamUtil.closeQuietly(is);
			}
		}

		return content;
	}

	public static void writeStringToAppContextFile(Context ctx, String fileName, String content) throws Exception {
		OutputStream os = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		try {
			// MODE_WORLD_READABLE opens the file to reads by other apps. Any failure is logged and
			// rethrown as a bare Exception.
			os = ctx.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
			osw = new OutputStreamWriter(os, "utf-8");
			bw = new BufferedWriter(osw);

			bw.write(content);
		} catch (Exception e) {
			logger.e("failed to write content to file: %s", e);
			throw new Exception();
		} finally {
			// The text reaches the file only when bw is closed here, because BufferedWriter holds
			// it until flushed. Closing the outermost writer first lets the flush pass down
			// through osw to os.
			PPStreamUtil.closeQuietly(bw);
			PPStreamUtil.closeQuietly(osw);
			PPStreamUtil.closeQuietly(os);
		}

	}

	/**
	 * Returns only the first line, without its terminator, decoded with the platform default
	 * charset; an empty stream gives null. Closing the reader also closes ins.
	 */
	private static String readSingleLine(InputStream ins) throws Exception {
		InputStreamReader ir = null;
		BufferedReader br = null;
		try {
			ir = new InputStreamReader(ins);
			br = new BufferedReader(ir);
			return br.readLine();
		} catch (Exception e) {
			logger.e("falied to read content from input stream", e);
			throw e;
		} finally {
			PPStreamUtil.closeQuietly(br);
			PPStreamUtil.closeQuietly(ir);
		}
	}

	// Looks for the file in the files directory of every installed non-system app
	private static File getFileFromInstallApp(Context ctx, String fileName) {
		PackageManager pm = ctx.getPackageManager();
		List<ApplicationInfo> appInfos = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		// Takes the files directory relative to this app's data directory. With dataDir
		// "/data/user/0/com.x" and files dir "/data/user/0/com.x/files" it yields "/files", which
		// is then appended to each other app's dataDir.
		String fileDirName = ctx.getFilesDir().getAbsolutePath().substring(ctx.getApplicationInfo().dataDir.length());

		for (ApplicationInfo appi : appInfos) {
			if ((appi.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}

			File targetFile = new File(appi.dataDir + fileDirName, fileName);
			logger.d("search file in %s", appi.dataDir);
			if (targetFile.exists()) {
				logger.d("searched file in %s", appi.dataDir);
				// The first hit in the package manager's order wins, and this app is itself among
				// the candidates.
				return targetFile;
			}
		}
		return null;
	}

	/**
	 * Only builds the File; nothing is created on disk. The name uses whole seconds, so
	 * 1700000000123 ms with "png" gives "1700000000.png", and two calls within one second with the
	 * same extension yield the same file.
	 */
	public static File createTempFile(Context context, String ext) {
		String name = Long.toString(System.currentTimeMillis() / 1000) + "." + ext;
		File path = context.getCacheDir();
		return new File(path, name);
    }

    public static File copyTempFile(Context context, File ori) throws IOException {
        String filename = ori.getName();
        File copy = createTempFile(context, getFileExt(filename));
        copyFile(ori, copy);

        return copy;
    }

    public static File createBitmapToPngFile(Context context, Bitmap bitmap) {
        BufferedOutputStream os = null;
        try {
            File file = createTempFile(context, "png");
            os = new BufferedOutputStream(new FileOutputStream(file));
            // PNG is lossless, so the quality value 100 does not change the output. flush pushes
            // the buffered bytes out before the file is returned, and any failure returns null.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();

            return file;
        } catch (Exception e) {
            logger.e(e);
        } finally {
            PPStreamUtil.closeQuietly(os);
        }

        return null;
    }

	/**
	 * Takes the text after the last dot, lower-cased: "Photo.JPG" gives "jpg". With no dot,
	 * lastIndexOf returns -1 and the whole name comes back, so "README" gives "readme".
	 */
	public static String getFileExt(String name) {
		return name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.ENGLISH);
	}

    /**
     * An error opening either stream reaches the caller, but a failure during the copy is only
     * logged, so copyTempFile still returns the copy.
     */
    private static void copyFile(File in, File out) throws IOException {
        InputStream inStream = new FileInputStream(in);
        OutputStream outStream = new FileOutputStream(out);

        try {
            byte[] buffer = new byte[8192];

            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = inStream.read(buffer)) >= 0) {
                outStream.write(buffer, 0, len);
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            PPStreamUtil.closeQuietly(inStream);
            PPStreamUtil.closeQuietly(outStream);
        }
    }

	public static File getMediaFile(Context context, Uri contentUri) {
		File file = null;
		if(contentUri != null) {

			String[] proj = { MediaStore.Images.Media.DATA };

			ContentResolver contentResolver = context.getContentResolver();

			// Sorting by DATE_MODIFIED descending puts the most recently modified row first when
			// the Uri matches several.
			Cursor cursor = contentResolver.query(contentUri, proj, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");;

			if (cursor != null) {
				// Only the first row is read. The result stays null when the Uri is null, the
				// query returns no cursor, or the cursor has no rows.
				if (cursor.moveToNext()) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					file = new File(cursor.getString(column_index));
				}
				cursor.close();
			}
			return file;
		}
		return file;
	}

}
