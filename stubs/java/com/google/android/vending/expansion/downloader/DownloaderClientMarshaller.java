/*
 * Stand-in for the Play APK-expansion downloader library. The real service first asks Google Play's
 * licensing for the expansion files; that licence check is not rebuilt and always refuses, so the
 * client is told STATE_FAILED_UNLICENSED. An expansion file already on the device is used as it is.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return LVL_CHECK_REQUIRED;
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return LVL_CHECK_REQUIRED;
    }

    /** the client's end: once connected, the service checks the licence, which refuses */
    public static IStub CreateStub(final IDownloaderClient client, Class<?> downloaderService) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Messenger messenger = new Messenger(handler);
        return new IStub() {
            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                handler.post(() -> {
                    client.onServiceConnected(messenger);
                    client.onDownloadStateChanged(IDownloaderClient.STATE_FETCHING_URL);
                    client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED);
                });
            }

            @Override
            public void disconnect(Context c) {
                handler.removeCallbacksAndMessages(null);
            }
        };
    }
}
