/*
 * Turns the toolkit's network type code into a short lower-case name.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;

import com.ixriza.sdk.component.toolkit.NetworkUtils;

public class NetworkUtil {

    /**
     * @return "wifi", "mobile", "none" or "unknown"
     */
    public static String getNetworkType(Context context) {
        // Any code other than the three matched below, for example an unlisted type, gives
        // "unknown".
        int type = NetworkUtils.getNetworkType(context);
        if (type == NetworkUtils.NETWORK_WIFI) {
            return "wifi";
        } else if (type == NetworkUtils.NETWORK_MOBILE) {
            return "mobile";
        } else if (type == NetworkUtils.NETWORK_NONE) {
            return "none";
        }
        return "unknown";
    }
}
