/*
 * Stand-in for the engine's launcher-badge helper: sends the badge-count broadcast that Samsung
 * launchers read.
 */
package org.cocos2dx.util;

import android.content.Context;
import android.content.Intent;

public class SamsungNotificationUtil {

    public static void setBadge(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
