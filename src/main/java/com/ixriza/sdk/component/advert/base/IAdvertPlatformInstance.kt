package com.ixriza.sdk.component.advert.base

import android.content.Context
import com.ixriza.sdk.component.advert.base.listener.OnAdLoadResultCallback
import com.ixriza.sdk.component.advert.base.listener.OnAdPreloadResultCallback
import com.ixriza.sdk.component.advert.base.listener.OnCheckConsentCallback
import com.ixriza.sdk.component.advert.base.listener.OnInitCompleteCallback
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd
import com.ixriza.sdk.component.advert.base.model.AdPreloadInfo

/**
 * <pre>
 * desc: 广告平台接口
 * </pre>
 */
interface IAdvertPlatformInstance {
    /**
     * 获取当前广告平台
     */
    fun getAdvertPlatform(): String

    /**
     * 获取PlacementId
     */
    fun getPlacementId(): String?
    /**
     * 设置ConsentStatus
     */
    fun setConsentStatus(status: Int)

    /**
     * 获取ConsentStatus
     */
    fun getConsentStatus(): Int

    /**
     * 初始化
     * mediationConfig 聚合配置
     * adConfig 平台广告配置
     */
    fun init(
        context: Context,
        mediationConfig: Map<String, Any>?,
        adConfig: Map<String, Any>?,
        initCallback: OnInitCompleteCallback?
    )

    /**
     * 检查同意权限
     */
    fun checkConsent(context: Context, callback: OnCheckConsentCallback?)
    /**
     * 加载广告
     */
    fun loadWithAdUnitID(adUnitID: String, callback: OnAdLoadResultCallback?)

    /**
     * 预加载
     */
    fun preLoadAds(adPreloadInfos: List<AdPreloadInfo>, preloadCallback: OnAdPreloadResultCallback?)

    /**
     * 开始预加载
     */
    fun startPreload()
    /**
     * 显示广告前先判断广告加载完毕
     */
    fun isReady(
        adUnitID: String,
        placementId: String,
        uuid: String
    ): ADRewardedAd?

    /**
     * 设置APP音量
     */
    fun setAppVolume(volume: Float)

    /**
     * 设置APP静音
     */
    fun setAppMuted(sound: Boolean)

    /**
     * 是否加载对应的广告
     */
    fun hasLoadedAd(adUnitID: String): Boolean

    /**
     * 打开欧盟Debug模式
     */
    fun openConsentTestModel(context: Context?)
    /**
     * 设置TestDeviceId
     */
    fun setTestDeviceIdentifiers(testDeviceIds: List<String>)
}
