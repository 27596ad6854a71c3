/*
 * Stand-in for Google Mobile Ads (the ad service is not rebuilt here; see MobileAds.java).
 */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
