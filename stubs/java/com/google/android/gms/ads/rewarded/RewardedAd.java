/*
 * Stand-in for Google Mobile Ads (see MobileAds.java): a rewarded ad. It loads for any non-empty
 * unit after a short delay (a missing APPLICATION_ID meta-data fails as the real SDK does), shows as
 * a plain full-screen placeholder, pays its (estimated) value when shown, and rewards the player
 * when closed.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import android.os.Handler;
import android.os.Looper;

/**
 * Loading here is only a fixed 500 ms timer with no network request, and the request argument is
 * ignored, unlike the real SDK.
 */
public class RewardedAd {
    /** how long a load takes */
    public static final long LOAD_MILLIS = 500;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private final RewardItem rewardItem;
    private final ResponseInfo responseInfo = new ResponseInfo();
    /**
     * Kept only to be read back; unlike the real SDK, nothing here sends it for server-side
     * verification.
     */
    private ServerSideVerificationOptions serverSideVerificationOptions;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
        // Every ad grants 10 "coins"; in the real SDK the reward comes from the ad unit's
        // settings.
        this.rewardItem = new RewardItem() {
            @Override
            public String getType() {
                return "coins";
            }

            @Override
            public int getAmount() {
                return 10;
            }
        };
    }

    public static void load(Context context, final String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        final String appId = appId(context);
        MAIN.postDelayed(() -> {
            if (appId == null) {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_APP_ID_MISSING, "Missing application ID.", "com.google.android.gms.ads"));
            } else if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit.", "com.google.android.gms.ads"));
            } else {
                callback.onAdLoaded(new RewardedAd(adUnitId));
            }
        }, LOAD_MILLIS);
    }

    private static String appId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public RewardItem getRewardItem() {
        return rewardItem;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        serverSideVerificationOptions = options;
    }

    public ServerSideVerificationOptions getServerSideVerificationOptions() {
        return serverSideVerificationOptions;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    /** a placeholder screen with the unit's name; closing it rewards the player */
    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        if (shown || activity == null) {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdFailedToShowFullScreenContent(
                        new AdError(shown ? 1 : 3, shown ? "The ad has already been shown." : "The ad can not be shown.", "com.google.android.gms.ads"));
            }
            return;
        }
        shown = true;
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final FrameLayout placeholder = new FrameLayout(activity);
        placeholder.setBackgroundColor(Color.DKGRAY);
        placeholder.setClickable(true);
        TextView label = new TextView(activity);
        label.setText("Ad: " + adUnitId);
        label.setTextColor(Color.WHITE);
        placeholder.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button close = new Button(activity);
        close.setText("Close");
        // The reward is granted on any close, however soon; the real SDK grants it only once the
        // ad has been watched long enough.
        close.setOnClickListener(v -> {
            decor.removeView(placeholder);
            rewardListener.onUserEarnedReward(rewardItem);
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
        placeholder.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        decor.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
            fullScreenContentCallback.onAdImpression();
        }
        if (onPaidEventListener != null) {
            // A fixed estimated 15,000 micros (0.015 USD) on each show, not a value reported by an
            // ad network.
            onPaidEventListener.onPaidEvent(new AdValue(15_000, "USD"));
        }
    }
}
