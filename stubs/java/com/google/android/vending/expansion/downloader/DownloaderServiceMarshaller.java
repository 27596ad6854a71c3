/*
 * Stand-in for the Play APK-expansion downloader library: the client's proxy of the service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public class DownloaderServiceMarshaller {

    public static IDownloaderService CreateProxy(Messenger msg) {
        return clientMessenger -> {
            // the stand-in service reports to its client directly (DownloaderClientMarshaller)
        };
    }
}
