package com.brareno.core.internal.request;

import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves the response body to a temporary file of the cache's tmp dir.
 */
public class FileGetRequestHandler implements PPHandler<File> {

	@Override
	public File handleResponse(InputStream content) throws IOException {
		File file = File.createTempFile("pp_get", ".tmp", Cache.getTmpDir());
		OutputStream os = new FileOutputStream(file);
		boolean saved = false;
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = content.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
			saved = true;
		} finally {
			Util.closeQuietly(os);
			if (!saved) {
				file.delete();
			}
		}
		return file;
	}
}
