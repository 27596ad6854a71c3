/*
 * Every overload ends in showToast, which posts the toast to the main looper.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * System toasts, shown on the main thread whatever thread asks; a null context shows nothing
 */
public class ToastUtil {

    public static void showToastShort(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(Context context, @StringRes int resId) {
        if (context != null) {
            // The string is looked up on the calling thread before the post.
            showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void showToastLong(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    public static void showToastLong(Context context, @StringRes int resId) {
        if (context != null) {
            showToast(context, context.getString(resId), Toast.LENGTH_LONG);
        }
    }

    public static void showToast(Context context, String msg, int duration) {
        if (context != null) {
            // The application context is used in the posted task, so a queued toast does not hold
            // on to an activity, and the message and duration are captured as given.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context.getApplicationContext(), msg, duration).show());
        }
    }
}
