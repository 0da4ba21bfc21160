/*
 * Checks and uses app facts through PackageManager and Intents: whether any activity resolves an
 * intent or a VIEW URI, opening a URI in another app from an Activity or Fragment, and whether
 * this app declares and holds a permission. All methods are static and keep no state. The two
 * public openExternalBrowser overloads funnel into one private method, which picks the component
 * that starts the activity.
 */
package jp.synotia.sdk.framework.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * 外部アプリの起動等ができるかや端末へのアクセス権所持状況などアプリの情報を確認・利用する場のユーティリティクラス。
 *
 */
public class AppUtil {

    /**
     * Parses the string into an ACTION_VIEW intent and defers to canOpenIntent, so the result is
     * true when at least one activity can view that URI.
     */
    public static boolean canOpenIntentUri(Context context, String uri) {
        if (uri == null) {
            throw new NullPointerException("uri is null");
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        return canOpenIntent(context, intent);
    }

    public static boolean canOpenIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            throw new NullPointerException("context or intent is null");
        }

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

        return (list.size() > 0);
    }

    public static void openExternalBrowser(Fragment fragment, String uri) {
        if (fragment == null) {
            throw new NullPointerException("fragment is null");
        }

        openExternalBrowser(null, fragment, uri);
    }

    public static void openExternalBrowser(Activity activity, String uri) {
        if (activity == null) {
            throw new NullPointerException("activity is null");
        }

        openExternalBrowser(activity, null, uri);
    }

    /**
     * The public overloads pass exactly one of activity and fragment; a null fragment routes
     * through the activity. No resolve check is made here, so when nothing handles the URI,
     * startActivity throws ActivityNotFoundException; canOpenIntentUri can be checked first.
     */
    private static void openExternalBrowser(Activity activity, Fragment fragment, String uriStr) {
        if (uriStr == null) {
            throw new NullPointerException("uri string is null");
        }

        Uri uri = Uri.parse(uriStr);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (fragment == null) {
            activity.startActivity(intent);
        } else {
            fragment.startActivity(intent);
        }
    }

    /**
     * Returns true only when the permission is in this app's requested list and checkPermission
     * reports it granted. An undeclared permission, a null requested list or a failed package
     * lookup all give false.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            throw new NullPointerException("context or permission is null");
        }

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e.getMessage(), e);
            return false;
        }

        if (packageInfo.requestedPermissions != null) {
            final int N = packageInfo.requestedPermissions.length;
            for (int i = 0; i < N; i++) {
                String requestedPermission = packageInfo.requestedPermissions[i];
                if (permission.equals(requestedPermission)) {
                    return packageManager.checkPermission(permission, context.getPackageName())
                            == PackageManager.PERMISSION_GRANTED;
                }
            }
        }

        return false;
    }

}
