package com.ixriza.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixriza.sdk.core.IxriZaCore;

import java.io.IOException;

/** the network as a request sees it */
public class NetWorkUtil {
    /** whether the request failed on the way (no network, refused, timed out) rather than at the server */
    public static boolean isNetworkException(Throwable throwable) {
        return throwable instanceof IOException;
    }

    /** the device has a connected network */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) IxriZaCore.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
