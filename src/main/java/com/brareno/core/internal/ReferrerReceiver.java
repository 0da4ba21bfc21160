/*
 * Handles install-referrer broadcasts by saving the "referrer" extra and a GMT+9 timestamp into
 * two private preference files, then passing the same intent on to each receiver class named in
 * the "forward" meta-data of this receiver's own manifest entry. Forwarding still runs when saving
 * throws a RuntimeException, and that error is rethrown afterwards. parseTimestamp reads the
 * stored timestamp format back.
 */
package com.brareno.core.internal;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ReferrerReceiver extends BroadcastReceiver {
    /**
     * Preference file holding the latest referrer and its timestamp under REFERRER and TIMESTAMP;
     * PREFKEY_INVITATION gets a separate copy with the same keys.
     */
    public static final String PREFKEY = "referrer_shared_preference";
    public static final String REFERRER = "referrer";
    public static final String TIMESTAMP = "timestamp";
    public static final String PREFKEY_INVITATION = "referrer_shared_preference_for_invitation";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // A missing or empty extra is only logged, so nothing is stored or forwarded for it.
        if (referrer != null && !TextUtils.isEmpty(referrer)) {
            Log.d("pplus", "install referrer received: " + referrer);
            try {
                
                // 기존에 저장도되어있는 referrer 값.
                SharedPreferences pref = ctx.getSharedPreferences(PREFKEY, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(REFERRER, referrer);
                // Each file calls generateTimestamp on its own, so the two stored timestamps can
                // differ by one second if the clock ticks between the calls.
                editor.putString(TIMESTAMP, generateTimestamp());
                // commit writes synchronously, so the values are saved before any chained receiver
                // runs.
                editor.commit();
                
                pref = ctx.getSharedPreferences(PREFKEY_INVITATION, Context.MODE_PRIVATE);
                editor = pref.edit();
                editor.putString(REFERRER, referrer);
                editor.putString(TIMESTAMP, generateTimestamp());
                editor.commit();

            } catch (RuntimeException e1) {
                // still forward to the chained receivers, keeping the original error
                try {
                    // A failure here is only logged, so it cannot take the place of e1.
                    executeReceiverChains(ctx, intent);
                } catch (RuntimeException e2) {
                    Log.e("pplus", "referrer receiver chain throwed error", e2);
                }
                // Rethrown only after forwarding, so chained receivers still get the broadcast.
                throw e1;
            }
            // Per-receiver errors are caught inside, but a RuntimeException from getForwards for a
            // bad meta-data type propagates out of onReceive.
            executeReceiverChains(ctx, intent);
        } else {
            Log.d("pplus", "install referrer received! no referer data");
        }

    }

    /**
     * Formats the current time as 14 digits, yyyyMMddHHmmss, fixed to GMT+9 whatever the device
     * zone is.
     */
    private static String generateTimestamp() {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return sdf.format(now);
    }
    
    /**
     * Uses the same pattern and zone as generateTimestamp, so a stored value parses back to the
     * same second; malformed input throws ParseException.
     */
    public static Date parseTimestamp(String timestamp) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return sdf.parse(timestamp);
    }
    
    /**
     * Reads this receiver's own manifest entry with GET_META_DATA; a NameNotFoundException means
     * it is not declared there and is only logged.
     */
    private static void executeReceiverChains(Context ctx, Intent intent) {
        ComponentName myReceiver = new ComponentName(ctx, ReferrerReceiver.class);
        try {
            ActivityInfo ai = null;

            ai = ctx.getPackageManager().getReceiverInfo(myReceiver, PackageManager.GET_META_DATA);

            Bundle metadata = ai.metaData;
            if (metadata == null) {
                Log.d("pplus", "[ReferrerReceiver] no meta-data");
                return;
            }

            String[] receivers = getForwards(metadata);
            if (receivers == null) {
                Log.d("pplus", "[ReferrerReceiver] no forward value");
                return;
            }
            // Each target runs in its own try, so one failing class does not stop later ones.
            for (int i = 0; i < receivers.length; i++) {
                String receiver = receivers[i];
                try {
                    executeReceiverChain(receiver, ctx, intent);
                } catch (Exception e) {
                    Log.e("pplus", "[ReferrerReceiver] execution of " + receiver + " failed", e);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("pplus", myReceiver.getClassName() + " is not registered as INSTALL_REFERRER's receiver:" + e.getMessage());
        }
    }

    private static String[] getForwards(Bundle metadata) {
        String[] receivers = null;
        Object o = metadata.get("forward");
        if (o == null) {
            receivers = null;
        } else if (o instanceof String[]) {
            receivers = (String[]) o;
        } else if (o instanceof String) {
            // Splits on semicolons and the spaces around them, e.g. "a.B ; c.D" gives ["a.B",
            // "c.D"]; an empty string gives one empty entry.
            receivers = ((String) o).split("\\s*;\\s*");
        } else {
            throw new RuntimeException("forward value should be either string or string-array");
        }
        return receivers;
    }

    @SuppressWarnings("unchecked")
    private static void executeReceiverChain(String receiverClassName, Context ctx, Intent intent) throws ClassNotFoundException,
            IllegalAccessException, InstantiationException {
        // Empty names come from inputs such as "a.B;;c.D", which split to ["a.B", "", "c.D"].
        if (receiverClassName.length() == 0) {
            return;
        }
        Class<BroadcastReceiver> clazz = (Class<BroadcastReceiver>) Class.forName(receiverClassName);
        // Stops infinite recursion when the forward list names this class.
        if (clazz.equals(ReferrerReceiver.class)) {
            Log.e("pplus", "[ReferrerReceiver] self recursive chain found");
            return;
        }
        // Needs a public no-argument constructor; a failure surfaces as a declared exception that
        // the caller logs.
        BroadcastReceiver br = clazz.newInstance();
        br.onReceive(ctx, intent);
    }
}
