/*
 * Static entry points that pass each toast call, including the notch settings from
 * setAdapterParams, straight to the shared ToastManager.INSTANCE.
 */
package com.ixriza.sdk.widgets;

import android.app.Activity;

public class IxriZaToast {
    /**
     * 弹Toast
     */
    public static void showToast(Activity activity, String msg, float inAnim, float outAnim) {
        ToastManager.INSTANCE.showToast(activity, msg, inAnim, outAnim);
    }

    /**
     * 隐藏Toast
     */
    public static void hideToast() {
        ToastManager.INSTANCE.hideToast();
    }

    public static void setAdapterParams(boolean hasNotch, int topNotch) {
        ToastManager.INSTANCE.setAdapterParams(hasNotch, topNotch);
    }
}
