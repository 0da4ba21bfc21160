/*
 * Keeps key-value settings in a process-wide singleton that puts an in-memory Bundle in front of
 * the private SharedPreferences file named by KEY_SHARED_PREF. initialize must run first, and
 * getSharedPreferences throws PPInitException until it has. Each put writes the Bundle and then
 * queues the same value to the file with apply(). Each get returns the Bundle's copy when there is
 * one, otherwise reads the file and caches what it read. All static methods synchronize on the
 * class, so Bundle and editor updates from different threads never interleave.
 */
package com.brareno.base.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.brareno.base.exception.PPInitException;
import com.brareno.base.util.PPLogger;

public final class PPDataCacheManager {

	protected static PPLogger logger = PPLoggerManager.getLogger(PPDataCacheManager.class);

	protected static final String KEY_SHARED_PREF = "pp_shared";

	private static volatile PPDataCacheManager cache;
	private final SharedPreferences mFile;
	/**
	 * Holds values of every type under one key space, mirroring the keys used in the preferences
	 * file.
	 */
	private final Bundle mMemory = new Bundle();

	/**
	 * Keeps the application context when one is available, since the instance lives as long as the
	 * process; falls back to the given context when getApplicationContext returns null.
	 */
	private PPDataCacheManager(Context context) {
		Context appContext = context.getApplicationContext();
		if (appContext == null) {
			appContext = context;
		}

		mFile = appContext.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
	}

	/**
	 * Calls after the instance exists do nothing, so the first context passed in is the one used.
	 */
	public static synchronized void initialize(Context context) {
		if (cache == null) {
			Context appContext = context.getApplicationContext();
			if (appContext == null) {
				appContext = context;
			}
			cache = new PPDataCacheManager(appContext);
		}
	}

	public static synchronized SharedPreferences getSharedPreferences() {
		if (cache == null) {
			throw new PPInitException();
		}
		return cache.mFile;
	}

	public static synchronized SharedPreferences.Editor getEditor() {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		return edit;
	}

	public static synchronized void putBoolean(String key, boolean value) {
		cache.mMemory.putBoolean(key, value);
		getEditor().putBoolean(key, value).apply();
	}

	public static synchronized void putInt(String key, int value) {
		cache.mMemory.putInt(key, value);
		getEditor().putInt(key, value).apply();
	}

	public static synchronized void putLong(String key, long value) {
		cache.mMemory.putLong(key, value);
		getEditor().putLong(key, value).apply();
	}

	public static synchronized void putString(String key, String value) {
		cache.mMemory.putString(key, value);
		getEditor().putString(key, value).apply();
	}

	/**
	 * The value read is cached, including defValue when the file lacks the key, so a later call
	 * with a different default still returns the first one. A cached null is not treated as a hit,
	 * and the next call reads the file again.
	 */
	public static synchronized String getString(String key, String defValue) {
		String result = cache.mMemory.getString(key);
		if (result == null) {
			result = getSharedPreferences().getString(key, defValue);
			cache.mMemory.putString(key, result);
		}
		return result;
	}

	public static synchronized int getInt(String key, int defValue) {
		// containsKey, rather than a null check, lets a cached 0 be returned without reading the
		// file.
		if (cache.mMemory.containsKey(key)) {
			return cache.mMemory.getInt(key);
		} else {
			int result = getSharedPreferences().getInt(key, defValue);
			cache.mMemory.putInt(key, result);
			return result;
		}
	}

	public static synchronized long getLong(String key, long defValue) {
		if (cache.mMemory.containsKey(key)) {
			return cache.mMemory.getLong(key);
		} else {
			long result = getSharedPreferences().getLong(key, defValue);
			cache.mMemory.putLong(key, result);
			return result;
		}
	}

	public static synchronized boolean getBoolean(String key, boolean defValue) {
		if (cache.mMemory.containsKey(key)) {
			return cache.mMemory.getBoolean(key);
		} else {
			boolean result = getSharedPreferences().getBoolean(key, defValue);
			cache.mMemory.putBoolean(key, result);
			return result;
		}
	}

	/**
	 * The key is dropped from both stores, so the next get reads the file and, finding nothing,
	 * returns its default.
	 */
	public static synchronized void remove(String key) {
		getEditor().remove(key).apply();
		cache.mMemory.remove(key);
	}

	public static synchronized void clear () {
		getEditor().clear().apply();
		cache.mMemory.clear();
	}
}
