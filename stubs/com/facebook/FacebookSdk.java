/*
 * Stand-in for the Facebook SDK's entry point (the Facebook sign-in service is not rebuilt here).
 * It holds the user signed in to Facebook on the device: none (sToken null) until a test's or a run's own
 * call sets sToken, sUserId, sUserName and sPictureUrl.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static volatile String sToken;
    public static volatile String sUserId;
    public static volatile String sUserName;
    public static volatile String sPictureUrl;

    public static void sdkInitialize(Context context) {
    }
}
