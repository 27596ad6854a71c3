package com.ixriza.sdk.component.util;

import android.util.Log;

/**
 * The SDK's log: every message goes to Android's log under one tag unless a tag is given.
 */
public class LogUtil {
    public static final String TAG = "IxriZaSDK";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
