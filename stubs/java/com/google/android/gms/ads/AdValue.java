/*
 * Stand-in for Google Mobile Ads (the ad service is not rebuilt here; see MobileAds.java).
 */
package com.google.android.gms.ads;

public class AdValue {
    public static final int PRECISION_TYPE_ESTIMATED = 1;

    private final long valueMicros;
    private final String currencyCode;

    public AdValue(long valueMicros, String currencyCode) {
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getPrecisionType() {
        return PRECISION_TYPE_ESTIMATED;
    }
}
