/*
 * Static logging facade that writes to android.util.Log under one shared tag and copies each
 * written message to an optional LogOutput. Each level has an overload taking an explicit
 * condition and one using the global condition. i, w and e follow defaultCondition, while v and d
 * follow debugCondition. The tag, condition and output are process-wide static state, set through
 * the setters.
 */
package jp.synotia.sdk.framework.util;

import android.util.Log;

import jp.synotia.sdk.BuildConfig;

public class Logger {

    public static interface LogCondition {
        boolean defaultCondition();

        boolean debugCondition();
    }

    public static interface LogOutput {
        void output(int level, String tag, String msg);

        void exception(String tag, String msg, Throwable tr);
    }

    public static final int VERBOSE = Log.VERBOSE;
    public static final int DEBUG = Log.DEBUG;
    public static final int INFO = Log.INFO;
    public static final int WARN = Log.WARN;
    public static final int ERROR = Log.ERROR;

    /**
     * While null, defaultCondition is true and debugCondition follows BuildConfig.DEBUG.
     */
    private static LogCondition sCondition = null;

    /**
     * Stays empty until setTag is called, so messages are logged with an empty tag.
     */
    private static String sTag = "";

    private static LogOutput sOutput = null;

    public static boolean defaultCondition() {
        return (sCondition == null) ? true : sCondition.defaultCondition();
    }

    public static boolean debugCondition() {
        return (sCondition == null) ? BuildConfig.DEBUG : sCondition.debugCondition();
    }

    public static void v(boolean condition, String msg) {
        if (condition) {
            // Log receives "null" in place of a null message, but output passes the original,
            // possibly null, message to LogOutput.
            Log.v(sTag, createStr(msg));
            output(VERBOSE, sTag, msg);
        }
    }

    public static void v(String msg) {
        v(debugCondition(), msg);
    }

    public static void i(boolean condition, String msg) {
        if (condition) {
            Log.i(sTag, createStr(msg));
            output(INFO, sTag, msg);
        }
    }

    public static void i(String msg) {
        i(defaultCondition(), msg);
    }

    public static void d(boolean condition, String msg) {
        if (condition) {
            Log.d(sTag, createStr(msg));
            output(DEBUG, sTag, msg);
        }
    }

    public static void d(String msg) {
        d(debugCondition(), msg);
    }

    public static void w(boolean condition, String msg) {
        if (condition) {
            Log.w(sTag, createStr(msg));
            output(WARN, sTag, msg);
        }
    }

    public static void w(String msg) {
        w(defaultCondition(), msg);
    }

    /**
     * With a Throwable, the message goes to LogOutput.exception instead of output, so no level is
     * passed on.
     */
    public static void e(boolean condition, String msg, Throwable tr) {
        if (condition) {
            Log.e(sTag, createStr(msg), tr);
            exception(sTag, msg, tr);
        }
    }

    public static void e(String msg, Throwable tr) {
        e(defaultCondition(), msg, tr);
    }

    public static void e(boolean condition, String msg) {
        if (condition) {
            Log.e(sTag, createStr(msg));
            output(ERROR, sTag, msg);
        }
    }

    public static void e(String msg) {
        e(defaultCondition(), msg);
    }

    public static void setDefaultCondition(LogCondition condition) {
        sCondition = condition;
    }

    public static void setTag(String tag) {
        sTag = tag;
    }

    private static String createStr(String msg) {
        return (msg == null) ? "null" : msg;
    }

    private static void output(int priority, String tag, String msg) {
        if (sOutput != null) {
            sOutput.output(priority, tag, msg);
        }
    }

    private static void exception(String tag, String msg, Throwable tr) {
        if (sOutput != null) {
            sOutput.exception(tag, msg, tr);
        }
    }

    public static void setOutput(LogOutput output) {
        sOutput = output;
    }

}
