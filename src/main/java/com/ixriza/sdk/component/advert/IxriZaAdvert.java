package com.ixriza.sdk.component.advert;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixriza.sdk.component.advert.base.AdvertManager;
import com.ixriza.sdk.component.advert.base.listener.OnAdLoadResultCallback;
import com.ixriza.sdk.component.advert.base.listener.OnAdPreloadResultCallback;
import com.ixriza.sdk.component.advert.base.listener.OnCheckConsentCallback;
import com.ixriza.sdk.component.advert.base.listener.OnInitCompleteCallback;
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd;
import com.ixriza.sdk.component.advert.base.model.AdPreloadInfo;
import com.ixriza.sdk.component.advert.base.model.AdvertConsentStatus;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.List;
import java.util.Map;

/**
 * Static facade over the AdvertManager singleton. Every method forwards to
 * AdvertManager.getInstance() and keeps no state of its own.
 */
public class IxriZaAdvert {

    /**
     * 应用静音键名
     */
    public static final String KEY_APPLICATION_MUTE = "kAdApplicationMute";

    /**
     * 应用音量值键名
     */
    public static final String KEY_APPLICATION_VOLUME = "kAdApplicationVolume";

    /**
     * 影响用于提供不适合儿童的广告服务器的广告内容
     */
    public static final String KEY_CHILD_DIRECTED_TREATMENT = "kAdTagForChildDirectedTreatment";

    /**
     * 该值影响可用于服务器以提供适合的广告内容的广告内容
     */
    public static final String KEY_MAX_CONTENT_RATING = "kAdMaxAdContentRating";

    /**
     * 标记广告请求是否应被视为不在同意年龄
     */
    public static final String KEY_UNDER_AGE_CONSENT = "kAdTagForUnderAgeOfConsent";

    /**
     * 请求检查用户征求同意的状态
     *
     * @param callback 回调接口
     */
    public static void checkConsentStatus(OnCheckConsentCallback callback) {
        AdvertManager.getInstance().checkConsentStatus(callback);
    }

    /**
     * Returns the consent status from AdvertManager as an int, the same type setConsentStatus
     * takes.
     */
    public static int getConsentStatus() {
        return AdvertManager.getInstance().getConsentStatus();
    }

    /**
     * Simple check to see if an ad is loaded for the given placement.
     *
     * @param placementId Placement identifier to check
     * @return true if ad has been loaded
     */
    public static boolean hasLoadedAd(@NonNull String placementId) {
        return AdvertManager.getInstance().hasLoadedAd(placementId);
    }

    /**
     * 激活并初始化激励广告组件
     *
     * @param appId    平台appId
     * @param options  激励广告初始化参数
     * @param callback 初始化完成回调
     */
    public static void init(Map<String, Object> appId, Map<String, Object> options, OnInitCompleteCallback callback) {
        // The activity is not a parameter. It is read from IxriZaCore.getGameActivity() at call
        // time, so whatever activity IxriZaCore holds at that moment is the one passed on.
        AdvertManager.getInstance().init(IxriZaCore.getGameActivity(), appId, options, callback);
    }

    /**
     * Check to see if ad is available
     *
     * @param adUnitId    广告对应的 adUnitId
     * @param adPlacement 广告位置
     * @return An object that pertains to the ad if it is loaded. null otherwise.
     */
    @Nullable
    public static ADRewardedAd isReady(@NonNull String adUnitId, @NonNull String adPlacement) {
        // Forwards with an empty extra string, so both overloads reach AdvertManager through the
        // same three-argument call.
        return isReady(adUnitId, adPlacement, "");
    }

    /**
     * Check to see if ad is available
     *
     * @param adUnitId    广告对应的 adUnitId
     * @param adPlacement 广告位置
     * @param extra       扩展参数
     * @return An object that pertains to the ad if it is loaded. null otherwise.
     */
    @Nullable
    public static ADRewardedAd isReady(@NonNull String adUnitId, @NonNull String adPlacement, @NonNull String extra) {
        return AdvertManager.getInstance().isReady(adUnitId, adPlacement, extra);
    }

    /**
     * Simple load for the given ad.
     *
     * @param adUnitId 广告对应的 adUnitId
     * @param callback 回调接口
     */
    public static void loadWithAdUnitID(@NonNull String adUnitId, @Nullable OnAdLoadResultCallback callback) {
        // callback may be null and is forwarded unchanged.
        AdvertManager.getInstance().loadWithAdUnitID(adUnitId, callback);
    }

    /**
     * 加载广告
     *
     * @param preloadInfo 加载广告配置
     * @param callback      加载广告回调
     */
    public static void preloadWithInfo(@NonNull AdPreloadInfo preloadInfo, @Nullable OnAdPreloadResultCallback callback) {
        AdvertManager.getInstance().preLoadAd(preloadInfo, callback);
    }

    /**
     * 加载广告，可同时加载多个
     *
     * @param preloadInfoList 要加载的广告配置列表
     * @param callback        加载广告回调
     */
    public static void preloadWithInfos(@NonNull List<AdPreloadInfo> preloadInfoList, @Nullable OnAdPreloadResultCallback callback) {
        // The whole list and a single callback go to AdvertManager in one call, rather than one
        // preloadWithInfo call per entry.
        AdvertManager.getInstance().preLoadAds(preloadInfoList, callback);
    }

    /**
     * 设置应用静音
     *
     * @param appMuted 静音状态
     */
    public static void setAppMuted(boolean appMuted) {
        AdvertManager.getInstance().setAppMuted(appMuted);
    }

    /**
     * 设置应用音量值
     *
     * @param appVolume 音量值
     */
    public static void setAppVolume(@NonNull float appVolume) {
        AdvertManager.getInstance().setAppVolume(appVolume);
    }

    /**
     * 设置同意征求状态
     *
     * @param consentStatus 同意征求状态 {@link AdvertConsentStatus}
     */
    public static void setConsentStatus(@AdvertConsentStatus int consentStatus) {
        AdvertManager.getInstance().setConsentStatus(consentStatus);
    }

    /**
     * 设置测试设备标识符
     *
     * @param testDeviceIdentifiers 测试设备标识符
     */
    public static void setTestDeviceIdentifiers(@NonNull List<String> testDeviceIdentifiers) {
        AdvertManager.getInstance().setTestDeviceIdentifiers(testDeviceIdentifiers);
    }

    /**
     * 启动预加载
     */
    public static void startPreload() {
        AdvertManager.getInstance().startPreload();
    }
}
