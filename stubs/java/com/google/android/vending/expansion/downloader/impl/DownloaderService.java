/*
 * Stand-in for the Play APK-expansion downloader library's download service: the members a game's
 * service gives it (licence key, salt, alarm receiver). The licence check itself always refuses
 * (see DownloaderClientMarshaller), so this service downloads nothing.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.IntentService;
import android.content.Intent;

public abstract class DownloaderService extends IntentService {

    public DownloaderService() {
        super("DownloaderService");
    }

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
