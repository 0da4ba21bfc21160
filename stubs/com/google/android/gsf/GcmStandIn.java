/*
 * Stand-in for Google's GCM registration service (in Google Services Framework, package com.google.android.gsf;
 * the service is discontinued and not rebuilt here). Plain and in-process: a run or a test hands it the
 * com.google.android.c2dm.intent.REGISTER request an app starts, and it answers as GCM did, with the
 * com.google.android.c2dm.intent.REGISTRATION broadcast to the requesting package, whose registration id is
 * derived from that package, the sender ids of the request and the device's ANDROID_ID.
 */
package com.google.android.gsf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GcmStandIn {
    private final Context context;

    public GcmStandIn(Context context) {
        this.context = context;
    }

    /** Answers a REGISTER request: the REGISTRATION broadcast with the registration id of that app and sender. */
    public void handle(Intent request) throws NoSuchAlgorithmException {
        String app = ((PendingIntent) request.getParcelableExtra("app")).getCreatorPackage();
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest((app + ":" + request.getStringExtra("sender") + ":" + device).getBytes(StandardCharsets.UTF_8));
        String regId = "APA91b" + Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app).setPackage(app)
                .putExtra("registration_id", regId));
    }
}
