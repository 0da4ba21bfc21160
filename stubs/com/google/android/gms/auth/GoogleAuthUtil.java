/*
 * Stand-in for Google Play services' auth util (the sign-in service is not rebuilt here).
 * No account is signed in until a test's or a run's own call sets sAccountName, sDisplayName and sToken;
 * getToken then hands out sToken to this app once it has access (granted on the sign-in screen).
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    /** The account signed in on the device (null: none), its display name and its OAuth token. */
    public static volatile String sAccountName;
    public static volatile String sDisplayName;
    public static volatile String sToken;
    /** Whether this app has access to that account: set by the sign-in screen, cleared by a revoke. */
    public static volatile boolean sAccessGranted;

    public static String getToken(Context context, String accountName, String scope) throws IOException {
        if (accountName == null || !accountName.equals(sAccountName) || !sAccessGranted) {
            throw new IOException("not signed in: " + accountName);
        }
        return sToken;
    }
}
