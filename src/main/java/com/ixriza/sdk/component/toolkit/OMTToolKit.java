package com.ixriza.sdk.component.toolkit;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixriza.sdk.component.toolkit.callback.ScreenshotListener;
import com.ixriza.sdk.component.toolkit.storage.DiskSpaceUtil;
import com.ixriza.sdk.component.toolkit.notch.callback.OnNotchScreenListener;
import com.ixriza.sdk.component.toolkit.notch.model.NotchProperty;
import com.ixriza.sdk.component.util.LogUtil;

/**
 * Provide commonly used tool entries
 * @see ScreenshotListener
 * @see OnNotchScreenListener
 */

public class OMTToolKit {

    /**
     * Get the current network status of the terminal
     * @return
     *      {@link NetworkUtils#NETWORK_UNKNOWN} : -1
     *      {@link NetworkUtils#NETWORK_NONE} : 0
     *      {@link NetworkUtils#NETWORK_MOBILE} : 1
     *      {@link NetworkUtils#NETWORK_WIFI} : 2
     */
    public static int currentNetworkStatus(Context context){
        // Any error, including a class missing at run time, is logged and returned as
        // NETWORK_UNKNOWN instead of being thrown to the caller.
        try{
            return NetworkUtils.getNetworkType(context);
        }catch (NoClassDefFoundError error){
            LogUtil.e(Log.getStackTraceString(error));
        }catch (Throwable throwable){
            LogUtil.e(Log.getStackTraceString(throwable));
        }
        return NetworkUtils.NETWORK_UNKNOWN;
    }

    /**
     * Get SIM card operation information. If the SIM card changes during the operation,
     * this method needs to be called again to obtain the latest information
     * @return
     *      eg: 60201
     */
    public static String getCarrier(Context context){
        // Returns an empty string, never null, when no operator is reported or the lookup fails.
        // Nothing is cached, so every call reads the current SIM.
        return NetworkUtils.getSimOperator(context);
    }

    /**
     * Get the operator name of SIM card. If the SIM card changes during operation,
     * this method needs to be called again to obtain the latest information
     */
    public static String getCarrierName(Context context){
        return NetworkUtils.getSimOperatorName(context);
    }

    /**
     * Get the language of the terminal
     */
    public static String getDeviceLanguage(){
        return LanguageHelper.getDeviceLanguage();
    }

    public static String getDeviceModel(){
        return DeviceInfo.getDeviceModel();
    }

    /**
     * Whether the screen has a notch.
     */
    public static boolean isNotchScreen(@NonNull Activity activity){
        return NotchHelper.isNotchScreen(activity);
    }

    /**
     * Get the height of status bar.
     */
    public static int getStatusBarHeight(@NonNull Activity activity){
        return NotchHelper.getStatusBarHeight(activity);
    }

    /**
     * Returns null when activity is null. Otherwise each call builds a new snapshot.
     */
    public static NotchProperty getNotchProperty(@NonNull Activity activity){
        return NotchHelper.getNotchProperty(activity);
    }

    /**
     * The listener is notified once the decor view of the activity is attached to the window
     * @see OnNotchScreenListener
     */
    public static void notchScreen(Activity activity, final OnNotchScreenListener listener){
        // A null activity or window is reported at once through onNotchError with code 100. The
        // listener is notified on every attach, and at once if the decor view is already
        // attached.
        NotchHelper.listenNotchScreen(activity, listener);
    }

    /**
     * The operating system used by the terminal
     */
    public static String getOs(){
        return DeviceInfo.getOs();
    }

    /**
     * The operating system version used by the terminal
     */
    public static String getOsVersion(){
        return DeviceInfo.getOsVersion();
    }

    /**
     * Return the total memory, in MB
     */
    public static double getTotalMemory(Context context){
        return DeviceInfo.getTotalMemory(context);
    }

    /**
     * Return the used memory, in MB
     */
    public static double getUsedMemory(Context context){
        // This is total minus available, taken from two separate memory reads.
        return DeviceInfo.getUsedMemory(context);
    }

    /**
     * Return available memory, in MB
     */
    public static double getAvailableMemory(Context context){
        return DeviceInfo.getAvailableMemory(context);
    }

    /**
     * Return the total disk space
     */
    public static int getTotalDiskSpace(Context context){
        return DiskSpaceUtil.getTotalDiskSpace(context);
    }

    /**
     * Return the available disk space
     */
    public static int getAvailableDiskSpace(Context context){
        return DiskSpaceUtil.getAvailableDiskSpace(context);
    }

    /**
     * Enable screenshot listening, which requires external storage access permission
     * @param context Used to obtain the application context for observing the media store
     * @param listener The function corresponding to this callback is executed on the observer thread, so if the operation time is too long, it needs to be processed asynchronously.
     */
    public static void enableScreenshotMonitor(Context context, ScreenshotListener listener) {
        // Each call starts a new observer thread and registers two new observers.
        ScreenshotMonitor.getInstance().start(context, listener);
    }

    /**
     * Disable screenshot listening
     */
    public static void disableScreenshotMonitor() {
        // Errors are only logged, including a call made before any start.
        ScreenshotMonitor.getInstance().stop();
    }

    /**
     * Open the current app's page in an app market
     * @param packageName package of the market app, e.g. com.android.vending
     */
    public static void goToGooglePlay(Context context, String packageName) {
        // This app's own package is the market target. An empty packageName lets the system choose
        // which app handles the link.
        DeviceInfo.openMarketPage(context, context.getPackageName(), packageName);
    }

}
