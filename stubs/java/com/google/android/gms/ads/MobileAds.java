/*
 * Stand-in for Google Mobile Ads (AdMob): the ad service is not rebuilt here. Ads "load" after a
 * short delay for any unit asked, show as a plain placeholder screen with a close button, and call
 * back as the real SDK does. Called members only.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean appMuted;
    private static float appVolume = 1f;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        final InitializationStatus status = () -> Collections.singletonMap("com.google.android.gms.ads.MobileAds",
                new AdapterStatus(AdapterStatus.State.READY, "ready", 0));
        MAIN.post(() -> {
            if (listener != null) {
                listener.onInitializationComplete(status);
            }
        });
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static boolean isAppMuted() {
        return appMuted;
    }

    public static float getAppVolume() {
        return appVolume;
    }
}
