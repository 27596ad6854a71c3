package com.ixriza.sdk.component.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Various utility methods used by SDK.
 */
public class AppUtil {
    /**
     * Filled by addActivity. Each call should be paired with removeActivity, or finished
     * activities stay referenced.
     */
    public static List<Activity> activities = new ArrayList<>(10);

    /**
     * Add activity to a stack for easy removal when closes all activities
     *
     * @param activity Target activity
     */
    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Close all SDK related activities
     */
    public static void closeAllActivities() {
        // Entries are not removed here. A failure to finish one activity is logged and the loop
        // goes on.
        if (activities != null) {
            for (Activity activity : activities) {
                try {
                    activity.finish();
                } catch (Throwable e) {
                    LogUtil.e(Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Close input method
     *
     * @param view Target view
     */
    public static void closeInputMethod(View view) {
        // Hides the keyboard only when the input method reports active, using the window token of
        // the given view.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Copy target string to clipboard
     *
     * @param context Context
     * @param str     Target string
     */
    public static void copiedToClipBoard(Context context, String str) {
        ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "1" is only the clip label; the copied text is str.
        ClipData myClip = ClipData.newPlainText("1", str);
        myClipboard.setPrimaryClip(myClip);
        myClipboard.getPrimaryClip();
    }

    /**
     * Close current app
     */
    public static void exit() {
        // Kills the process first; System.exit follows as a second step.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Get app cache directory
     *
     * @param context Context
     * @return App cache directory or empty string
     */
    public static String getAppCacheDir(Context context) {
        // Returns "" for a null context, or when neither cache directory is available.
        String cacheDir = "";
        if (context == null) {
            return cacheDir;
        }

        // External cache is preferred. It is null when shared storage is unavailable, and then the
        // internal cache is used.
        File direct = context.getExternalCacheDir();
        if (direct == null) {
            direct = context.getCacheDir();
        }

        if (direct != null) {
            cacheDir = direct.getAbsolutePath();
        }
        return cacheDir;
    }

    /**
     * Get app icon resource ID
     *
     * @param context Context
     * @return Resource ID
     */
    public static int getAppIcon(Context context) {
        // Stays 0 when the package lookup fails.
        int icon = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            icon = info.icon;
        } catch (Exception exception) {
            LogUtil.e(Log.getStackTraceString(exception));
        }

        return icon;
    }

    /**
     * Get app name
     *
     * @param context Context
     * @return Application name
     */
    public static String getAppName(Context context) {
        // Any failure is swallowed and gives "".
        String applicationName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            CharSequence charSequence = packageManager.getApplicationLabel(applicationInfo);
            if (charSequence != null) {
                applicationName = charSequence.toString();
            }
        } catch (Exception e) {
        }
        return applicationName;
    }

    /**
     * Get app version name
     *
     * @param context Context
     * @return Version name
     */
    public static String getAppVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Can be null when the manifest sets no version name.
            return info.versionName;
        } catch (Exception exception) {
            LogUtil.e(Log.getStackTraceString(exception));
        }
        // "" on any lookup failure.
        return "";
    }

    /**
     * Get intent related to target package name.
     * User can use intent to open app by {@link Activity#startActivity}
     *
     * @param context Context
     * @return Intent to open target package name
     */
    public static Intent getLaunchIntent(Context context) {
        // Null when the package has no launcher activity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Get current package name
     *
     * @param context Context
     * @return Package name
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Redirect user to GooglePlay store by link
     *
     * @param context Context
     * @param link    Link to upgrade
     */
    public static void goToGooglePlayByLink(Context context, String link) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        // Sets no FLAG_ACTIVITY_NEW_TASK, so the context should be an Activity. Throws if no app
        // handles the link.
        context.startActivity(intent);
    }

    /**
     * Check is it main thread
     *
     * @return True if it is main thread, otherwise false
     */
    public static boolean isMainThread() {
        // Checks both the current looper and the current thread against the main looper.
        return (Looper.myLooper() == Looper.getMainLooper()) && Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Check is package installed
     *
     * @param context     Context
     * @param packageName Target package name
     * @return True if it is installed, otherwise false
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null name gives false, and so does any lookup failure, such as a package that is not
        // installed.
        if (packageName == null) {
            return false;
        }

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }

        return packageInfo != null;
    }

    /**
     * Open input method
     *
     * @param view View that accept input method
     */
    public static void openInputMethod(View view) {
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, 0);
    }

    /**
     * Open target link by browser with customized tabs.
     *
     * @param activity Activity
     * @param link     Target link
     */
    public static void openLinkInBrowser(Activity activity, String link) {
        // A null activity or an empty link does nothing. Launch errors are logged, not thrown.
        if (activity == null || TextUtils.isEmpty(link)) {
            return;
        }

        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(activity, Uri.parse(link));
        } catch (Exception exception) {
            LogUtil.e(Log.getStackTraceString(exception));
        }
    }

    /**
     * Remove activity from activity stack after closing current activity.
     *
     * @param activity Activity that should be removed from activity stack
     */
    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Update current language in target context.
     *
     * @param context Context
     * @param locale  Customized locale
     */
    public static void updateLanguage(Context context, @NonNull Locale locale) {
        // locale is annotated NonNull but is still checked.
        if (context == null || locale == null) {
            return;
        }

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Changes the resources' own Configuration in place, then applies it with the current
        // metrics.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, metrics);
    }
}
