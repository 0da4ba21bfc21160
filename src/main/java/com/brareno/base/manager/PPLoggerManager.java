/*
 * Writes tagged messages to Android's Log, filtered by one level threshold shared by all loggers.
 * getLogger builds a new instance on each call, with a tag made of "[BrareNo]" plus the class's
 * simple name. Each d, i, w and e method logs when isLoggable allows its level or the debug marker
 * file exists. Before logging, the message is run through String.format after any JSONObject
 * argument is pretty-printed. The threshold is static and can be set at any time, so a change
 * affects every existing logger.
 */
package com.brareno.base.manager;

import android.os.Environment;
import android.util.Log;

import com.brareno.base.util.PPLogger;

import java.io.File;

import org.json.JSONObject;

public final class PPLoggerManager implements PPLogger {

	private String mTag;
	/**
	 * Shared by all instances; holds a Log priority constant such as Log.DEBUG (3) or Log.ERROR
	 * (6).
	 */
	private static int mLogLevel = android.util.Log.INFO;
    /**
     * Stays null until isForceDebug first runs, then caches that instance's answer.
     */
    private Boolean mForceDebug;

	public PPLoggerManager(String tag) {
		mTag = tag;
	}

	public static PPLoggerManager getLogger(Class<?> clazz) {
		return new PPLoggerManager(getTag(clazz));
	}

	public static int getLogLevel() {
		return mLogLevel;
	}

	public static void setLogLevel(int logLevel) {
		mLogLevel = logLevel;
	}

	private static String getTag(Class<?> clazz) {
		StringBuilder sb = new StringBuilder("[BrareNo]");
		sb.append(clazz.getSimpleName());
		return sb.toString();
	}

	/**
	 * True when the requested level is at or above the threshold. With the threshold at Log.WARN
	 * (5), DEBUG (3) and INFO (4) are dropped, while ERROR (6) passes.
	 */
	public boolean isLoggable(int logLevel) {
		return (mLogLevel <= logLevel);
	}

	@Override
	public void d(String message, Object... params) {
		if (isForceDebug() || isLoggable(android.util.Log.DEBUG)) {
			Log.d(mTag, formatForLogging(message, params));
		}
	}

	@Override
	public void i(String message, Object... params) {
		if (isForceDebug() || isLoggable(android.util.Log.INFO)) {
			Log.i(mTag, formatForLogging(message, params));
		}
	}

	@Override
	public void w(Throwable throwable) {
		// Warnings are gated on the ERROR level rather than WARN, so they share e's threshold;
		// setting the threshold to Log.ASSERT (7) silences both.
		if (isForceDebug() || isLoggable(android.util.Log.ERROR)) {
			Log.w(mTag, throwable.toString(), throwable);
		}
	}

	@Override
	public void w(String message) {
		if (isForceDebug() || isLoggable(android.util.Log.ERROR)) {
			Log.w(mTag, message);
		}
	}

	@Override
	public void w(String message, Object... params) {
		if (isForceDebug() || isLoggable(android.util.Log.ERROR)) {
			Log.w(mTag, formatForLogging(message, params));
		}
	}

	@Override
	public void w(String message, Throwable throwable) {
		if (isForceDebug() || isLoggable(android.util.Log.ERROR)) {
			Log.w(mTag, message, throwable);
		}
	}

	@Override
	public void w(String message, Throwable throwable, Object... params) {
		if (isForceDebug() || isLoggable(android.util.Log.ERROR)) {
			Log.w(mTag, formatForLogging(message, params), throwable);
		}
	}

	@Override
	public void e(Throwable throwable) {
		if (isForceDebug() || isLoggable(android.util.Log.ERROR)) {
			Log.e(mTag, throwable.toString(), throwable);
		}
	}

	@Override
	public void e(String message) {
		if (isForceDebug() || isLoggable(android.util.Log.ERROR)) {
			Log.e(mTag, message);
		}
	}

	@Override
	public void e(String message, Object... params) {
		if (isForceDebug() || isLoggable(android.util.Log.ERROR)) {
			Log.e(mTag, formatForLogging(message, params));
		}
	}

	@Override
	public void e(String message, Throwable throwable) {
		if (isForceDebug() || isLoggable(android.util.Log.ERROR)) {
			Log.e(mTag, message, throwable);
		}
	}

	@Override
	public void e(String message, Throwable throwable, Object... params) {
		if (isForceDebug() || isLoggable(android.util.Log.ERROR)) {
			Log.e(mTag, formatForLogging(message, params), throwable);
		}
	}

	/**
	 * Replaces each JSONObject in the caller's own params array with its text indented by two
	 * spaces, then formats. If String.format throws, for example on a % in a message called with
	 * no arguments, the stack trace is printed and the message is returned unformatted.
	 */
	private String formatForLogging(String message, Object... params) {
		try {
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					if (params[i] instanceof JSONObject) {
						params[i] = ((JSONObject) params[i]).toString(2);
					}
				}
				message = String.format(message, params);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return message;
	}

    // Debug logging is forced on when a "pp-debug" marker file exists on external storage
    private boolean isForceDebug() {
        // The marker file is checked once per logger instance. Creating or removing it later does
        // not change loggers that have already checked, and any failure during the check counts as
        // absent.
        if (mForceDebug != null) {
            return mForceDebug;
        } else {
            try {
                mForceDebug = new File(Environment.getExternalStorageDirectory().getPath() + "/pp-debug").exists();
            } catch (Exception e) {
                mForceDebug = false;
            }
            return mForceDebug;
        }
    }
}
