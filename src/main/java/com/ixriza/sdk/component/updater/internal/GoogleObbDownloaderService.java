package com.ixriza.sdk.component.updater.internal;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The expansion-file download service for this game: its licence key from the updater settings
 */
public class GoogleObbDownloaderService extends DownloaderService {
    /** the downloader's obfuscation salt */
    private static final byte[] SALT = new byte[] {1, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84};

    @Override
    public String getPublicKey() {
        return UpdaterManager.getInstance().getConfig().getObbPublicKey();
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return GoogleObbAlarmReceiver.class.getName();
    }
}
