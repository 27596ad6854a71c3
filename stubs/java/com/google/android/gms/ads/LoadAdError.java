/*
 * Stand-in for Google Mobile Ads (the ad service is not rebuilt here; see MobileAds.java).
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
