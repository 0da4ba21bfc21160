package com.brareno.google.android.gcm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.brareno.ui.PPImpl;

/**
 * Registers this app with Google Cloud Messaging. register() sends the registration request to the GCM service;
 * the service's answer (the REGISTRATION broadcast) is stored in preferences, where getRegistrationId finds it.
 */
public final class GCMRegistrar {
	private static final String TAG = "pplus_gcm";
	private static final String GSF_PACKAGE = "com.google.android.gsf";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private static BroadcastReceiver registrationReceiver;

	private GCMRegistrar() {
	}

	/** Throws UnsupportedOperationException if the device has no GCM service (Google Services Framework). */
	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	/** The stored registration id, "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static synchronized void register(Context context, String... senderIds) {
		Context app = context.getApplicationContext();
		if (registrationReceiver == null) {
			registrationReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					String regId = intent.getStringExtra("registration_id");
					if (regId != null) {
						prefs(ctx).edit().putString(PROPERTY_REG_ID, regId).commit();
						// registered: the platform's push server gets the id, as on a start that finds it stored
						((PPImpl) PPImpl.getInstanceIfValid()).registerDeviceTokenToPushServer(regId, null);
					} else {
						Log.w(TAG, "GCM registration failed: " + intent.getStringExtra("error"));
					}
				}
			};
			IntentFilter filter = new IntentFilter("com.google.android.c2dm.intent.REGISTRATION");
			filter.addCategory(app.getPackageName());
			String sender = "com.google.android.c2dm.permission.SEND";
			if (Build.VERSION.SDK_INT >= 33) {
				app.registerReceiver(registrationReceiver, filter, sender, null, Context.RECEIVER_EXPORTED);
			} else {
				app.registerReceiver(registrationReceiver, filter, sender, null);
			}
		}
		Intent request = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(GSF_PACKAGE);
		request.putExtra("app", PendingIntent.getBroadcast(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		request.putExtra("sender", TextUtils.join(",", senderIds));
		app.startService(request);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
