/*
 * Reports the display size in pixels from the real metrics of the default display.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {

    /** width of the whole display in pixels, in its current rotation */
    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics counts the areas under the status and navigation bars, so the result is
        // the full panel size rather than the size available to an app window.
        manager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
