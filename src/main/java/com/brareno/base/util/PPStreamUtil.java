package com.brareno.base.util;

import com.brareno.base.manager.PPLoggerManager;

import java.io.Closeable;

public final class PPStreamUtil {

	private static PPLogger logger = PPLoggerManager.getLogger(PPStreamUtil.class);

	private PPStreamUtil() {
	}

	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
			logger.w("close stream failed", e);
		}
	}
}
