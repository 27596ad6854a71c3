package com.ixriza.sdk.component.util;

import android.util.Log;

/**
 * The SDK's log: every message goes to Android's log under one tag unless a tag is given, and only
 * from the set level up.
 */
public class LogUtil {
    public static final String TAG = "IxriZaSDK";
    private static int logLevel = Log.VERBOSE;

    /**
     * @param level the lowest android.util.Log priority logged, e.g. Log.ERROR
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    private static void log(int priority, String tag, String msg) {
        if (priority >= logLevel) {
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
