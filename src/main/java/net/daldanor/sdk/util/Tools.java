/*
 * Static helpers for an Android SDK, covering storage paths, MD5 hex digests, screen metrics and
 * dp/pixel scaling, time parsing, network and package checks, and opening the Play Store. The
 * methods keep no shared state and each works from the Context, Activity or values passed in. Two
 * paths chain together: dpToPx(Context) reads metrics through getDisplayMetrics, which branches on
 * the OrcaCore middleware type, and expirationCheck parses through getTimeMillisFromDataStr.
 * Failures are mostly logged through DebugTools and turned into a null, false or fallback result
 * rather than thrown.
 */
package net.daldanor.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.daldanor.sdk.OrcaCore;

public class Tools {

    /**
     * Log tag passed to every DebugTools call in this class.
     */
    private static final String TAG = "[ORCA] Tools";

    /**
     * 获取app保存文件总路径
     *
     * @param context
     * @param appRootDir 应用根目录 如果有sdcard 这里值为如下： "/dcapp/";
     * @return
     */
    @SuppressLint("SdCardPath")
    public static String getAppRootDir(Context context, String appRootDir) {
        String appDirPath;
        // appRootDir is appended as is, so it needs a leading and trailing slash, as in "/dcapp/";
        // without external storage the path falls back to the app's own data directory.
        if (isHasSdcard()) {
            // sdcard存在
            appDirPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + appRootDir;
        } else {
            appDirPath = "/data/data/" + context.getPackageName() + appRootDir;
        }
        return appDirPath;
    }

    /**
     * 获取app保存文件总路径
     *
     * @return /mnt/sdcard/xxx/file
     */
    public static String getAppRootDirWithFile(Context context, String dir,
                                                String file) {
        // Always builds on external storage without checking it is mounted; the context argument
        // is not used.
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/" + dir + "/" + file;
        return path;
    }

    public static String Md5(String string) {
        String hash = null;
        try {
            // Returns null when MD5 is unavailable; getBytes uses the platform default charset, so
            // the same text can hash differently on devices with different defaults.
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(string.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer("");
            for (int i = 0; i < messageDigest.length; i++) {
                int item = messageDigest[i];
                // Java bytes are signed, so adding 256 maps -1 to 255, which becomes "ff".
                if (item < 0) {
                    item += 256;
                }
                // Pads single hex digits so each byte gives exactly two characters, e.g. 10
                // becomes "0a" and not "a", keeping the result 32 characters long.
                if (item < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(item));
            }

            hash = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            DebugTools.e(TAG, "Got exception MessageDigest.", e);
        }
        return hash;
    }


    /**
     * 当前手机的显示信息
     *
     * @return
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Outside Unity the metrics leave out areas such as system bars; the Unity branch tries to
        // report the full physical screen size.
        if (OrcaCore.getInstance().getMiddlewareType() != Constants.MIDDLEWARE_UNITY) {
            display.getMetrics(dm);
        } else {
            if (Build.VERSION.SDK_INT >= 17) {
                try {
                    // Looked up through reflection so a missing method lands in the catch and
                    // falls through to the older raw-size path below.
                    Method getRealMetrics = Display.class.getMethod("getRealMetrics", DisplayMetrics.class);
                    getRealMetrics.invoke(display, dm);
                    display.getRealMetrics(dm);
                    return dm;
                } catch (Exception e) {
                    DebugTools.e(TAG, "Got exception RealMetrics.", e);
                }
            }
            // Fallback: start from the normal metrics, then overwrite only the width and height
            // with the raw sizes if those hidden methods exist.
            display.getMetrics(dm);
            try {
                Method getRawWidth = Display.class.getMethod("getRawWidth");
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                Integer realWidth = (Integer) getRawWidth.invoke(display);
                Integer realHeight = (Integer) getRawHeight.invoke(display);
                dm.widthPixels = realWidth;
                dm.heightPixels = realHeight;
            } catch (Exception e) {
                DebugTools.e(TAG, "Got exception RealMetrics.", e);
            }
        }
        return dm;
    }

    /**
     * 是否存在Sdcard
     *
     * @return
     */
    public static boolean isHasSdcard() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            // sdcard存在
            return true;
        } else {
            return false;
        }
    }

    /*
    * 获取手机的imei
    * */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Needs the phone-state permission; without it the platform call can throw a
        // SecurityException, which is not caught here.
        String imei = tm.getDeviceId();
        return imei;
    }

    /**
     * 设置应用程序全屏
     *
     * @param activity
     */
    public static void setWindowNoTitle(Activity activity) {
        // requestWindowFeature has to run before the activity sets its content view, or Android
        // throws.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 设置应用程序全屏
     *
     * @param activity
     */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    // ***********************Data and time***********************
    public static long getTimeZoneDiff() {
        // Result is milliseconds from UTC including daylight saving, e.g. UTC+8 without DST gives
        // 28800000.
        Calendar cal = Calendar.getInstance();
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        return (zoneOffset + dstOffset);
    }

    /**
     * 按照规定的格式 将日期串转换成 Long 型的 date 对象
     *
     * @param datestr            日期串
     * @param datefromat         string 格式,例如: "yyyy-mm-dd HH:mm:ss"
     * @return
     * @throws Exception
     */
    @SuppressLint("SimpleDateFormat")
    public static long getTimeMillisFromDataStr(String datestr, String datefromat) throws Exception {
        Calendar calendar = Calendar.getInstance();
        // The format uses the default locale and a ParseException propagates to the caller; the
        // Calendar round trip returns the parsed Date's epoch milliseconds.
        calendar.setTime(new SimpleDateFormat(datefromat).parse(datestr));
        return calendar.getTimeInMillis();
    }

    /**
     * 获取Activity的内容根视图
     *
     * @param context
     */
    public static ViewGroup getRootView(Activity context) {
        // android.R.id.content is the frame that holds the activity's content view, so this only
        // works after the window has been set up.
        return (ViewGroup) context.findViewById(android.R.id.content);
    }

    /**
     * Network Information
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context or no active network both give false.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();    // check whether there is a working network connection, return boolean;
            }
        }
        return false;
    }

    /**
     * open with browser
     *
     * @param context
     * @param packageName
     */
    public static void openGooglePlayWithBrowser(Context context, String packageName) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        // NEW_TASK lets this start from a non-Activity context; an ActivityNotFoundException is
        // not caught here.
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(browserIntent);
    }

    /**
     * open with the market:// url.
     *
     * @param context
     * @param packageName
     */
    public static void openGooglePlayWithApp(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugTools.e(TAG, "Got exception startActivity.", e);
        }
    }

    /**
     * default open Google Play Store by app.
     *
     * @param context
     * @param packageName
     */
    public static void openGooglePlay(Context context, String packageName) {
        openGooglePlayWithApp(context, packageName);
    }

    /**
     * detect App whether installed before open it, for example: detect packageName = "com.android.vending"
     *
     * @param ctx
     * @param packageName
     * @return
     */
    public static boolean isAppInstalled(Context ctx, String packageName) {
        PackageInfo pi = null;

        try {
            // Flags 0 asks only for basic package info; NameNotFoundException is the not-installed
            // case and gives false.
            pi = ctx.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            DebugTools.e(TAG, "Got exception PackageManager.", e);
        }

        return pi != null;

    }

    public static boolean isSupportedJSI() {
        // JELLY_BEAN_MR1 is API 17.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? true : false;
    }

    /*
   *  Static method, expired check.
   * */
    public static Boolean expirationCheck(String expireAt) {
        Boolean isExpired = false;
        //  Static method, to check whether the parameter ExpireTime is NULL or not at first.
        if (TextUtils.isEmpty(expireAt)) {
            DebugTools.d(TAG, "parameter error: ExpireTime is null or empty");
            isExpired = false;
        } else {
            try {
                // Any non-empty string leads to true, whether or not it parses here, because
                // neither the parsed time nor the current time is used.
                getTimeMillisFromDataStr(expireAt, "yyyy-MM-dd'T'HH:mm:sszzzz");
                System.currentTimeMillis();
            } catch (Exception e) {
                DebugTools.e(TAG, "Got exception.", e);
            }
            isExpired = true;
        }
        return isExpired;
    }

    public static Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
        // LinkedHashMap keeps first-seen key order; a repeated key keeps its place but takes the
        // later value, so "a=1&b&a=2" gives {a=2, b=""}.
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String query = url.getQuery();
        if (query == null) {
            return query_pairs;
        }
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            // A pair with no "=" maps its decoded name to an empty string.
            if (idx < 0) {
                query_pairs.put(URLDecoder.decode(pair, "UTF-8"), "");
                continue;
            }
            // Splitting at the first "=" keeps later "=" signs in the value, so "k=x=y" gives k ->
            // "x=y".
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }

    // 传入屏幕宽度与规范DP尺寸，返回对应的像素值
    public static int getWidthPixelFromDP(int displayPixel,  //  屏幕宽度
                                          int setDP) {         //  规范DP尺寸
        float widthScale;
            // Width thresholds pick a density-like factor, e.g. width 1080 with 16 dp gives 16 * 3
            // = 48; widths under 540 use 1.
            if (displayPixel >= 1440) {
                widthScale = 4;   // 2K
            } else
            if (displayPixel >= 1080) {
                widthScale = 3;
            } else
            if (displayPixel >= 720) {
                widthScale = 2;
            } else
            if (displayPixel >= 540) {
                widthScale = (float) 1.5;
            } else
            if (displayPixel >= 360) {
                widthScale = 1;
            } else {
                widthScale = 1;
            }
        // The cast truncates, so 15 dp at 1.5 gives 22, not 23.
        return (int) (setDP * widthScale);
    }
    // 传入屏幕高度与规范DP尺寸，返回对应的像素值
    public static int getHeightPixelFromDP(int displayPixel, int setDP) {
        float heightScale;
            // Same scheme keyed on height, e.g. 1920 gives factor 3, so 10 dp becomes 30 pixels.
            if (displayPixel >= 2560) {
                heightScale = 4;
            } else
            if (displayPixel >= 1920) {
                heightScale = 3;
            } else
            if (displayPixel >= 1280) {
                heightScale = 2;
            } else
            if (displayPixel >= 960) {
                heightScale = (float) 1.5;
            } else
            if (displayPixel >= 640) {
                heightScale = 1;
            } else {
                heightScale = 1;
            }
        return (int) (setDP * heightScale);
    }

    public static float getDp(int displayPixel, int setDP) {
        float widthScale;
            // Returns a factor from displayPixel alone, e.g. 1920 gives 0.75 and 1280 gives 0.5;
            // setDP does not affect the result, and values under 640 give 1.
            if (displayPixel >= 2560) {
                widthScale = 1 ;
            } else
            if (displayPixel >= 1920) {
                widthScale = (float) 0.75 ;
            } else
                if (displayPixel >= 1280) {
                    widthScale = (float) 0.5;
            } else
            if (displayPixel >= 960) {
                widthScale = (float) 0.375;
            } else
                if (displayPixel >= 640) {
                    widthScale = (float) 0.25;
                } else {
                    widthScale = 1;
            }
        return (widthScale );
    }

    // 传入屏幕宽度与高度，分别换算比例，返回两者中较大的比例
    public static Float getDp(float width,  //  屏幕宽度
                                          float height) {         //  屏幕高度
        float widthScale;
        // Uses the same width tiers as getWidthPixelFromDP.
        if (width >= 1440) {
            widthScale = 4;   // 2K
        } else
        if (width >= 1080) {
            widthScale = 3;
        } else
        if (width >= 720) {
            widthScale = 2;
        } else
        if (width >= 540) {
            widthScale = (float) 1.5;
        } else
        if (width >= 360) {
            widthScale = 1;
        } else {
            widthScale = 1;
        }
        float heightScale;
        // Uses the same height tiers as getHeightPixelFromDP.
        if (height >= 2560) {
            heightScale = 4;
        } else
        if (height >= 1920) {
            heightScale = 3;
        } else
        if (height >= 1280) {
            heightScale = 2;
        } else
        if (height >= 960) {
            heightScale = (float) 1.5;
        } else
        if (height >= 640) {
            heightScale = 1;
        } else {
            heightScale = 1;
        }
        // The larger factor wins, e.g. 1080 x 2560 gives max(3, 4) = 4.
        return Float.valueOf( Math.max(widthScale,heightScale));
    }

    public static int dpToPx(DisplayMetrics displayMetrics, int dp){
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        // Clamped so zero or negative dp still gives one pixel; otherwise truncated, e.g. 5 dp at
        // density 3 gives 15.
        if( px < 1 ){
            px = 1;
        }
        return (int)px;
    }

    public static int dpToPx(Context context, int dp) {
        // Goes through getDisplayMetrics, so under Unity the density comes from real or raw
        // metrics.
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return dpToPx(displayMetrics, dp);
    }

    public static int pxToDp(Context context, int px) {
        // Uses the resources' metrics rather than getDisplayMetrics; density is a float, so 45 px
        // at 3.0 rounds to 15.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dp = Math.round(px / displayMetrics.density);
        return dp;
    }

    public static boolean isServiceRunning(Context ctx, Class<?> svcClass) {

        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

        // MAX_VALUE asks for every running service the platform will report.
        List<ActivityManager.RunningServiceInfo> runningService = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : runningService) {

            // Matches on the fully qualified class name only, so a service of that class in any
            // process counts.
            if (svcClass.getName().equals(service.service.getClassName())) {

                return true;

            }

        }

        return false;

    }

    /*
     * Libraries check
     */
    public static boolean isLibrary(String library) {
        boolean library_exist = false;
        try {
            // Class.forName also initializes the class when it is found, running its static
            // initializers.
            Class.forName(library);
            library_exist = true;
        } catch (ClassNotFoundException e) {
            library_exist = false;
        }
        return library_exist;
    }

}
