package com.ixriza.sdk.component.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import androidx.core.content.ContextCompat;

/**
 * Results compare against PackageManager.PERMISSION_GRANTED.
 */
public class PermissionUtil {
    /**
     * Check permission, using PermissionChecker when the target SDK is below 23
     */
    public static int checkPermission(Context context, @NonNull String permission) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            int targetSdkVersion = pi.applicationInfo.targetSdkVersion;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (targetSdkVersion >= Build.VERSION_CODES.M) {
                    return ContextCompat.checkSelfPermission(context, permission);
                }
                return PermissionChecker.checkSelfPermission(context, permission);
            }
        } catch (Exception exception) {
            LogUtil.e(Log.getStackTraceString(exception));
        }

        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * Just check permission, relying on {@link #checkPermission(Context, String)} method
     */
    public static boolean isPermissionGranted(Context context, @NonNull String permission) {
        // Only PERMISSION_GRANTED counts as granted.
        return checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check if READ_PHONE_STATE is granted or not
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isReadPhoneStateGranted(Context context) {
        return isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Check if WRITE_EXTERNAL_STORAGE is granted or not
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isWriteStorageGranted(Context context) {
        return isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

}
