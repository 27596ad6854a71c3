/*
 * Stand-in for the Play APK-expansion downloader library: the download service as its client sees it.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    void onClientUpdated(Messenger clientMessenger);
}
