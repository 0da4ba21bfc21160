package net.daldanor.sdk.util;

import android.util.Log;

/**
 * ログ出力用クラス（android.util.Log のラッパー）
 * d はデバッグログが有効な間だけ出力する（初期値は Constants.IS_DEBUG_LOG、init の debug=1 で有効化）
 */
public class DebugTools {

    public static void setDebugLog(boolean debugLog) {
        Constants.IS_DEBUG_LOG = debugLog;
    }

    public static void d(String tag, String msg) {
        if (Constants.IS_DEBUG_LOG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
