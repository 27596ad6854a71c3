/*
 * Reports SIM operator details through TelephonyManager and classifies the active connection
 * through ConnectivityManager into the NETWORK_* codes. Both operator getters start from an empty
 * string and keep it when the system returns null or when any exception is thrown and logged, so
 * they never return null. getNetworkType returns NETWORK_UNKNOWN for a null context or an
 * unrecognised transport, and NETWORK_NONE when there is no usable active network.
 */
package com.ixriza.sdk.component.toolkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixriza.sdk.component.util.LogUtil;

/**
 * Network tool class
 */
public class NetworkUtils {

    /**
     * Result codes of getNetworkType; callers compare against these values (-1, 0, 1, 2).
     */
    public static int NETWORK_UNKNOWN = -1;
    public static int NETWORK_NONE = 0;
    public static int NETWORK_MOBILE = 1;
    public static int NETWORK_WIFI = 2;

    @SuppressLint("MissingPermission")
    public static String getSimOperator(Context context) {
        String operator = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimOperator yields the SIM's MCC+MNC digits, or an empty string when no SIM is
            // ready.
            operator = tm.getSimOperator();
            if(operator == null) {
                operator = "";
            }
        }
        catch(Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return operator;
    }

    public static String getSimOperatorName(Context context) {

        String operatorName = "";

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The name is the SIM provider's display name; null and failures both leave the empty
            // default.
            operatorName = tm.getSimOperatorName();
            if(operatorName == null) {
                operatorName = "";
            }
        }
        catch(Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

        return operatorName;
    }

    @SuppressLint("MissingPermission")
    public static int getNetworkType(Context context) {
        if(context == null) {
            return NETWORK_UNKNOWN;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // An active network that reports itself unavailable is treated the same as having no
        // network.
        if(info!=null&&info.isAvailable()) {
            switch(info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    return NETWORK_MOBILE;
                case ConnectivityManager.TYPE_WIFI:
                    return NETWORK_WIFI;
                default:
                    // Other transports, such as ethernet or bluetooth, are reported as unknown
                    // rather than none.
                    return NETWORK_UNKNOWN;
            }
        }
        else {
            return NETWORK_NONE;
        }
    }

}
