/*
 * Checks whether the app may post notifications and opens the system screen for changing that. The
 * check treats any thrown error as enabled. Opening settings builds an app notification settings
 * intent with package and uid extras. If starting it throws, it falls back to the app details
 * screen.
 */
package com.ixriza.im.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

object NotificationUtils{
    @JvmStatic
    fun isNotificationEnabled(context: Context): Boolean {
        return try {
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        }catch (e:Throwable){
            e.printStackTrace()
            // Reporting enabled on failure means callers are not prompted to fix a state that
            // could not be read.
            true
        }

    }

    /**
     * 打开通知权限的设置页面
     */
    @JvmStatic
    fun openNotificationSetting(context: Context) {
        try {
            val intent = Intent()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, UIUtils.getPackageName());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra("android.intent.extra.CHANNEL_ID", CommonUtil.application.applicationInfo.uid)
            }
            // Below O the intent has no action or component, so startActivity throws
            // ActivityNotFoundException and the catch opens the app details screen.
            intent.putExtra("app_package", UIUtils.getPackageName())
            intent.putExtra(
                "app_uid",
                CommonUtil.application.applicationInfo.uid
            )
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            val intent = Intent()
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", UIUtils.getPackageName(), null)
            // A failure in this fallback is not caught and propagates to the caller.
            context.startActivity(intent)
        }
    }
}
