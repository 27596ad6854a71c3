/*
 * Reads device facts from Android system services and Build constants, and opens an app-market
 * details page. Memory figures come from ActivityManager.MemoryInfo and are converted from bytes
 * to MB. Used memory is total minus available, taken from two separate queries. Rotation and
 * density fall back to 0 when the context or a service is missing, and dpToPx builds on the
 * density.
 */
package com.ixriza.sdk.component.toolkit;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ixriza.sdk.component.util.LogUtil;

/**
 * Device and system information helpers
 */
public class DeviceInfo {

    public static String getOs(){
        return "android";
    }

    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }

    public static double getTotalMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null){
            return 0;
        }else {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // totalMem is in bytes, so dividing twice by 1024 gives MB; for example, 4294967296
            // bytes gives 4096.0.
            return memoryInfo.totalMem / 1024.0 / 1024.0;
        }
    }

    public static double getUsedMemory(Context context) {
        // Each operand queries MemoryInfo on its own, so the two readings can come from slightly
        // different moments. When the service is missing, both return 0 and so does this result.
        return getTotalMemory(context) - getAvailableMemory(context);
    }

    public static double getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null){
            return 0;
        }else {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // availMem is in bytes and gets the same MB conversion as the total.
            return memoryInfo.availMem / 1024.0 / 1024.0;
        }
    }

    /**
     * Rotation of the default display, or 0 if it cannot be obtained
     */
    public static int getScreenRotation(Context context) {
        if (context == null){
            return 0;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null){
            return 0;
        }
        Display display = windowManager.getDefaultDisplay();
        if (display == null){
            return 0;
        }
        return display.getRotation();
    }

    public static float getDisplayDensity(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * dp to px
     */
    public static int dpToPx(Context context, int dpVal) {
        // Without a context the density is unknown, so the dp value is returned unchanged, as if
        // the density were 1.0.
        if (context == null) {
            return dpVal;
        }
        // Adding 0.5 before truncation rounds non-negative results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28.
        return (int) (dpVal * getDisplayDensity(context) + 0.5);
    }

    /**
     * Get the model of the current mobile terminal
     */
    public static String getDeviceModel(){
        return Build.MODEL;
    }

    /**
     * 指定包页进入应用市场
     * @param packageName
     * @param marketPackage
     */
    public static void openMarketPage(Context context, String packageName, String marketPackage) {
        try {
            if (TextUtils.isEmpty(packageName)) return;
            // The market scheme carries the package as its id, and any installed app handling
            // ACTION_VIEW for it may respond unless the intent is restricted below.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPackage)) {
                // Limits the intent to one market app; if that app cannot handle it, startActivity
                // throws and the catch below logs the error.
                intent.setPackage(marketPackage);
            }
            // NEW_TASK is required when the context is not an activity, such as an application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception exception){
            // Failures are logged and swallowed, so the caller gets no signal that the page did
            // not open.
            LogUtil.e(Log.getStackTraceString(exception));
        }
    }

}
