/*
 * Loads the native "updater" library and gives static helpers the native side can use:
 * preferences, device info, opening URLs and ending the process. init() must run first, with
 * IxriZaUpdater.context being an Activity. It records the package name and files directory, passes
 * the APK path and asset manager to native code, and then sets sActivity. Every preference helper
 * and openURL call methods on sActivity, so they depend on init having succeeded. onPause and
 * onResume only flip a visibility flag.
 */
package com.ixriza.sdk.component.updater.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ixriza.sdk.component.updater.IxriZaUpdater;
import com.ixriza.sdk.component.util.LogUtil;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

@SuppressWarnings("unused")
public class JniHelper {

    static {
        // The library loads when the class is first initialized. If loading fails, that
        // initialization throws, and every later use of JniHelper fails too.
        LogUtil.e("updater", "load library updater");
        System.loadLibrary("updater");
    }

    /**
     * Only init assigns this, and only after both native calls. Until then it is null, and the
     * preference getters and setters throw NullPointerException.
     */
    public static Activity sActivity = null;
    /**
     * A LinkedHashSet keeps listeners in the order they were added and ignores a listener that is
     * added twice.
     */
    public static Set<PreferenceManager.OnActivityResultListener> onActivityResultListeners = new LinkedHashSet<>();

    public static native void nativeSetApkPath(String apk);

    public static native void nativeSetContext(Context ctx, AssetManager assetManager);


    public static String sFileDirectory;
    public static String sPackageName;
    /**
     * If the context is not an Activity, this stays false, so a later init call tries again.
     */
    public static boolean sInited = false;

    public static AssetManager sAssetManager;
    public static final String PREFS_NAME = "IxrizaPrefsFile";
    public static boolean sActivityVisible;

    public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
        onActivityResultListeners.add(listener);
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static AssetManager getAssetManager() {
        return sAssetManager;
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        boolean ret;
        SharedPreferences settings = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        ret = settings.getBoolean(key, defaultValue);

        return ret;
    }


    public static String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static int getDPI() {
        if (sActivity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = sActivity.getWindowManager();
            if (wm != null) {
                Display d = wm.getDefaultDisplay();
                if (d != null) {
                    d.getMetrics(metrics);
                    // A density of 1.0 is 160 dpi. For example, density 2.0 gives 320 and 2.625
                    // gives 420 after truncation.
                    return (int) (160 * metrics.density);
                }
            }
        }
        // Returns -1 when there is no activity, window manager or display.
        return -1;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static double getDoubleForKey(String key, double defaultValue) {
        // The value is stored as a float, so precision drops. For example, 0.1 comes back as
        // 0.10000000149011612.
        return getFloatForKey(key, (float) defaultValue);
    }

    public static float getFloatForKey(String key, float defaultValue) {
        float ret;
        SharedPreferences settings = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        ret = settings.getFloat(key, defaultValue);

        return ret;
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        int ret;
        SharedPreferences settings = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        ret = settings.getInt(key, defaultValue);

        return ret;
    }

    public static Set<PreferenceManager.OnActivityResultListener> getOnActivityResultListeners() {
        return onActivityResultListeners;
    }

    public static String getPackageName() {
        return sPackageName;
    }

    public static String getStringForKey(String key, String defaultValue) {
        String ret;
        SharedPreferences settings = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        ret = settings.getString(key, defaultValue);

        return ret;
    }

    public static String getWritablePath() {
        return sFileDirectory;
    }

    public static void init() {
        if (!sInited) {
            Context context = IxriZaUpdater.context;
            // Returns without setting sInited, so the next call checks again.
            if (!(context instanceof Activity)){
                return;
            }
            Activity activity = (Activity) context;
            String packageName = activity.getApplicationInfo().packageName;
            sPackageName = packageName;
            sFileDirectory = activity.getFilesDir().getAbsolutePath();

            ApplicationInfo applicationInfo = activity.getApplicationInfo();
            LogUtil.e("JniHelper", "nativeSetApkPath");
            // Only Exception subclasses are caught here. An Error such as UnsatisfiedLinkError
            // from the native call would still propagate.
            try {
                nativeSetApkPath(applicationInfo.sourceDir);
            } catch (Exception e) {
                e.printStackTrace();
            }

            sAssetManager = activity.getAssets();
            try {
                nativeSetContext(activity, sAssetManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // sActivity and sInited are set last, after both native calls have been tried, even if
            // either one threw.
            sActivity = activity;
            sInited = true;
        }
    }

    public static boolean isActivityVisible() {
        return sActivityVisible;
    }

    public static void onPause() {
        sActivityVisible = false;
    }

    public static void onResume() {
        sActivityVisible = true;
    }

    public static boolean openURL(String url) {
        boolean ret = false;
        // Any exception gives false. That includes no app able to handle the URI, or a
        // NullPointerException when sActivity is null.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            sActivity.startActivity(i);
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }

    public static void setBoolForKey(String key, boolean value) {
        SharedPreferences settings = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(key, value);
        // commit() writes synchronously and returns whether it succeeded. That result is not
        // returned to the caller.
        editor.commit();
    }

    public static void setDoubleForKey(String key, double value) {
        setFloatForKey(key, (float) value);
    }

    public static void setFloatForKey(String key, float value) {
        SharedPreferences settings = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putFloat(key, value);
        editor.commit();
    }

    public static void setIntegerForKey(String key, int value) {
        SharedPreferences settings = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(key, value);
        editor.commit();
    }

    public static void setStringForKey(String key, String value) {
        SharedPreferences settings = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(key, value);
        editor.commit();
    }

    public static void terminateProcess() {
        // Kills the current process at once. No further lifecycle callbacks run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }


}
