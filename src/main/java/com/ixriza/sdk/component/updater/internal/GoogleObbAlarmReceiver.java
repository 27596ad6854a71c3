/*
 * A broadcast receiver. When its broadcast arrives, it asks the expansion downloader library to
 * start GoogleObbDownloaderService if an OBB download is still needed. If the package lookup
 * fails, it only prints the stack trace.
 */
package com.ixriza.sdk.component.updater.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class GoogleObbAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, GoogleObbDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
