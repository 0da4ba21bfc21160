/*
 * Records an invitation code for an activity and stores it with a timestamp in private shared
 * preferences. The code comes from the query string of the launching intent's data URI, or, if
 * that has none, from deferred app link data that the Facebook SDK fetches asynchronously.
 */
package com.brareno.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.facebook.applinks.AppLinkData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ExternReferrer {
    public static void setExternReferrer(final Activity activity) {
        // A code on the direct link takes precedence. A missing or empty invitecode parameter
        // counts as absent and falls through to the deferred lookup.
        if (activity.getIntent() != null && activity.getIntent().getData() != null && !TextUtils.isEmpty(activity.getIntent().getData().getQueryParameter("invitecode"))) {
            String invitecode = activity.getIntent().getData().getQueryParameter("invitecode");
            saveReferrer(activity, invitecode, false);
        } else if(loadClass("com.facebook.applinks.AppLinkData")) {
            // This runs only when loadClass finds the AppLinkData class. The callback fires later,
            // and nothing is saved when it delivers no data, no target URI or an empty code.
            AppLinkData.fetchDeferredAppLinkData(activity, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    if(appLinkData != null && appLinkData.getTargetUri() != null && !TextUtils.isEmpty(appLinkData.getTargetUri().getQueryParameter("invitecode"))) {
                        String invitecode = appLinkData.getTargetUri().getQueryParameter("invitecode");
                        // Codes from deferred data are marked install=true, and codes from the
                        // direct link are marked install=false.
                        saveReferrer(activity, invitecode, true);
                    }
                }
            });
        }
    }

    /**
     * Each call overwrites the previous referrer and timestamp. For example, code "abc" from the
     * intent is stored as "invitecode=abc&install=false". commit writes synchronously, and its
     * boolean result is ignored.
     */
    private static void saveReferrer(Activity activity, String invitecode, boolean install) {
        SharedPreferences pref = activity.getSharedPreferences("referrer_shared_preference_for_invitation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("referrer", "invitecode=" + invitecode + "&install=" + install);
        editor.putString("timestamp", generateTimestamp());
        editor.commit();
    }

    /**
     * Returns false only on ClassNotFoundException. Other errors from Class.forName propagate, and
     * a class that is found is also initialized.
     */
    private static boolean loadClass(String path) {
        try
        {
            Class.forName(path);
            return true;
        }
        catch( ClassNotFoundException e ) {}

        return false;
    }

    /**
     * Produces a 14-digit string, year first, in fixed GMT+9 whatever the device zone, so stored
     * stamps compare in time order as plain strings.
     */
    private static String generateTimestamp(){
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return sdf.format(date);
    }
}
