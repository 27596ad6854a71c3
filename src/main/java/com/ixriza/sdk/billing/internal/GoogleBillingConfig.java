package com.ixriza.sdk.billing.internal;

import android.app.Activity;

import com.ixriza.sdk.core.config.SDKConfigManager;

/**
 * Google Play billing settings of the game (from the SDK settings)
 */
public class GoogleBillingConfig {
    private static boolean processReward;

    public static void init(Activity activity) {
        processReward = SDKConfigManager.getSDKConfig().isProcessReward();
    }

    /** whether promotional (reward) orders are delivered too */
    public static boolean isProcessReward() {
        return processReward;
    }
}
