/*
 * Stand-in for Google Mobile Ads (the ad service is not rebuilt here; see MobileAds.java).
 */
package com.google.android.gms.ads.rewarded;

public class ServerSideVerificationOptions {
    private final String customData;

    private ServerSideVerificationOptions(Builder builder) {
        customData = builder.customData;
    }

    public String getCustomData() {
        return customData;
    }

    public static class Builder {
        private String customData = "";

        public Builder setCustomData(String data) {
            customData = data;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(this);
        }
    }
}
