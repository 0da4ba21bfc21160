package com.brareno.core.internal.util;

import android.os.Environment;
import android.util.Log;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPLog {
    /**
     * Cached after the first file check, so creating or deleting the flag file takes effect only
     * on the next process start.
     */
    private static Boolean forcedDebugMode = null;

    public static Boolean checkForcedDebugMode() {
        if (forcedDebugMode != null) {
            return forcedDebugMode;
        } else {
            // Any failure reading external storage leaves forced mode off instead of propagating.
            checkDebugFile();
            return forcedDebugMode;
        }
    }

    private synchronized static void checkDebugFile() {
        try {
            File debugFile = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/ppdebug.txt");
            forcedDebugMode = debugFile.exists();
            Log.d("pplus", "isForcedDebugMode:" + forcedDebugMode);
        } catch (Exception e) {
            forcedDebugMode = false;
        }
    }

    public static void v(String msg) {
        v("pplus", msg);
    }

    public static void v(String tag, String msg) {
        // The flag file turns on every level, even when the configured level would suppress it.
        if (PPCore.isLoggable(LogLevel.DEBUG) || checkForcedDebugMode()) {
            Log.v(tag, msg);
        }
    }

    public static void d(String msg) {
        d("pplus", msg);
    }

    public static void d(String tag, String msg) {
        if (PPCore.isLoggable(LogLevel.DEBUG) || checkForcedDebugMode()) {
            Log.d(tag, msg);
        }
    }

    public static void i(String msg) {
        i("pplus", msg);
    }

    public static void i(String tag, String msg) {
        if (PPCore.isLoggable(LogLevel.INFO) || checkForcedDebugMode()) {
            Log.i(tag, msg);
        }
    }

    public static void w(String msg) {
        w("pplus", msg);
    }

    public static void w(String tag, String msg) {
        if (PPCore.isLoggable(LogLevel.WARN) || checkForcedDebugMode()) {
            Log.w(tag, msg);
        }
    }

    public static void w(String msg, Throwable e) {
        w("pplus", msg, e);
    }

    public static void w(String tag, String msg, Throwable e) {
        if (PPCore.isLoggable(LogLevel.WARN) || checkForcedDebugMode()) {
            Log.w(tag, msg, e);
        }
    }

    public static void e(String msg) {
        e("pplus", msg);
    }

    /**
     * Errors bypass both the level check and the flag file and are always written.
     */
    public static void e(String tag, String msg) {
        // error log는 무조건 기록. check하지 않음.
        Log.e(tag, msg);
    }

    public static void e(String msg, Throwable e) {
        e("pplus", msg, e);
    }

    public static void e(String tag, String msg, Throwable e) {
        // error log는 무조건 기록. check하지 않음.
        Log.e(tag, msg, e);
    }

    /**
     * response 로그를 남기기위해 만든메소드. secure한 정보를 제거하고 출력한다.
     */
    public static void printRemovedSecureLog(String respBody) {
        // Bodies that are not a JSON object, or fail to parse, produce only a verbose note and
        // never the raw body.
        try {
            JSONObject jsonResp = new JSONObject(respBody);
            JSONObject result = iterDepth(null, jsonResp);
            i("pplus_network", "resp json object:" + result);
        } catch (Exception e) {
            v("pplus_network", "logging error. you can ignore this.");
        }
    }

    /**
     * Builds a masked copy: keys marked secure get "***", empty nested objects are dropped, and on
     * a JSONException the partial copy built so far is returned.
     */
    private static JSONObject iterDepth(JSONObject acc, JSONObject json) {
        try {
            // avoid null pointer.
            if (acc == null) {
                acc = new JSONObject();
            }

            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = json.get(key);

                // next key.
                if (value == null)
                    continue;

                if (value instanceof JSONObject) {
                    JSONObject valueObject = (JSONObject) value;
                    // check if empty value.
                    if (valueObject.keys() == null || !valueObject.keys().hasNext()) {
                        continue;
                    }
                    acc.put(key, iterDepth(null, valueObject));
                } else if (value instanceof JSONArray) {
                    JSONArray valueArray = (JSONArray) value;
                    acc.put(key, iterArray(null, valueArray));
                } else {
                    // Only scalar values are masked; a secure key holding an object or array is
                    // walked, not replaced.
                    if (Util.isSecureAttribute(key)) {
                        acc.put(key, "***");
                    } else {
                        acc.put(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("pplus", "iterDepth", e);
        }
        return acc;
    }

    private static JSONArray iterArray(JSONArray acc, JSONArray list) {
        try {
            // avoid nullPointerException
            if (acc == null) {
                acc = new JSONArray();
            }
            // Only nested objects and arrays are copied; strings, numbers and booleans inside
            // arrays are left out of the logged copy.
            for (int i = 0; i < list.length(); i++) {
                Object value = list.get(i);

                // null check.
                if (value == null)
                    continue;

                if (value instanceof JSONObject) {
                    JSONObject valueObject = (JSONObject) value;
                    // check if empty value.
                    if (valueObject.keys() == null || !valueObject.keys().hasNext()) {
                        continue;
                    }
                    acc.put(iterDepth(null, valueObject));
                } else if (value instanceof JSONArray) {
                    JSONArray valueArray = (JSONArray) value;
                    acc.put(iterArray(null, valueArray));
                }
            }
        } catch (JSONException e) {
            Log.e("pplus", "iterArray", e);
        }
        return acc;
    }

}
