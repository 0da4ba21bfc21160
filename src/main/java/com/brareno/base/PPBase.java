package com.brareno.base;

import android.content.Context;

/**
 * Holds the application context for the base and device modules; set by whoever initialises the SDK.
 */
public final class PPBase {

	private static Context appContext;

	private PPBase() {
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
