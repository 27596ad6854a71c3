/*
 * Holds the one registered ad platform and forwards consent, load, preload and audio calls to it.
 * registerPlatformInstance must run before init, because init checks for the platform only once.
 * Without a platform, consent checks answer false with status 2, isReady returns null,
 * loadWithAdUnitID reports an error and the other forwards do nothing. init stores the context,
 * reads the preload timeout from server config, then either initialises the platform or reports a
 * failure. It also owns the main-thread Handler and the executor that the consent and preload
 * helpers use.
 */
package com.ixriza.sdk.component.advert.base

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.ixriza.sdk.component.advert.base.exception.AdvertError
import com.ixriza.sdk.component.advert.base.listener.OnAdLoadResultCallback
import com.ixriza.sdk.component.advert.base.listener.OnAdPreloadResultCallback
import com.ixriza.sdk.component.advert.base.listener.OnCheckConsentCallback
import com.ixriza.sdk.component.advert.base.listener.OnInitCompleteCallback
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd
import com.ixriza.sdk.component.advert.base.model.AdPreloadInfo
import com.ixriza.sdk.component.advert.base.report.AdvertReportES
import com.ixriza.sdk.component.advert.base.util.AdvertPlatform
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.config.SDKConfig
import com.ixriza.sdk.core.config.SDKConfigManager
import com.ixriza.sdk.core.serverconfig.ServerConfigManager
import com.ixriza.sdk.core.util.Reflection
import com.ixriza.sdk.core.util.ThreadPool

import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.TimeUnit

class AdvertManager {
    /**
     * Set only by registerPlatformInstance; nothing here clears it.
     */
    private var adPlatformInstance: IAdvertPlatformInstance? = null
    /**
     * Set only by init; the consent check and consent test mode depend on it.
     */
    private var context: Context? = null

    //广告预加载广告超时时间，根据setting的配置取值
    var adLoadTimeoutSeconds: Int = 120
        /**
         * Changed only by setAdPreloadTimeoutBySetting, and only to a positive value.
         */
        private set

    val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * No core threads, no thread limit and a SynchronousQueue: each task goes straight to a
     * thread, a new one is made when none is idle, and idle threads end after 60 seconds.
     */
    val infrequentlyExecutor: ExecutorService by lazy {
        ThreadPool.newCustomExecutor(0,
                Integer.MAX_VALUE,
                60L,
                TimeUnit.SECONDS,
                SynchronousQueue(),
                "advert_loader",
                null)
    }

    fun checkConsentStatus(callback: OnCheckConsentCallback?) {
        // Before init, context is null, so the caller gets the same false/2 answer that
        // getConsentStatus falls back to.
        if (adPlatformInstance == null || context == null) {
            callback?.onCheckConsentStatus(false, 2)
            return
        }
        adPlatformInstance?.checkConsent(context!!, callback)
    }

    fun getConsentStatus(): Int {
        return adPlatformInstance?.getConsentStatus() ?: 2
    }

    fun getPlacementId(): String? {
        return adPlatformInstance?.getPlacementId()
    }

    fun hasLoadedAd(adUnitID: String): Boolean {
        return adPlatformInstance?.hasLoadedAd(adUnitID) ?: false
    }

    fun init(context: Context, mediationConfig: Map<String, Any>?, adConfig: Map<String, Any>?, initCallback: OnInitCompleteCallback?) {
        this.context = context
        setAdPreloadTimeoutBySetting()
        // A platform registered after this call is never initialised by it.
        if (adPlatformInstance == null) {
            initCallback?.onInitComplete(false, null)
            reportInitFail()
        } else {
            adPlatformInstance?.init(context, mediationConfig, adConfig, initCallback)
        }
        // The union ID fetch runs whether or not the platform exists.
        AdvertUnionIdManager.getInstance().fetchUnionId(context)
    }

    fun isReady(adUnitID: String, placementId: String, uuid: String): ADRewardedAd? {
        if(adPlatformInstance==null){//广告未初始化
            return null
        }else{//广告已经初始化查询广告是否加载缓存
            return adPlatformInstance?.isReady(adUnitID,placementId,uuid)
        }
    }

    fun loadWithAdUnitID(adUnitID: String, callback: OnAdLoadResultCallback?) {
        if (adPlatformInstance == null) {
            callback?.onLoadComplete(null, AdvertError(-1,"ad platform is null!!"))
        } else {
            adPlatformInstance?.loadWithAdUnitID(adUnitID, callback)
        }
    }

    /**
     * 打开强制弹窗Debug模式
     */
    fun openConsentTestModel() {
        // context is null here if init has not run yet.
        adPlatformInstance?.openConsentTestModel(context)
    }

    fun preLoadAd(adPreloadInfo: AdPreloadInfo, preloadCallback: OnAdPreloadResultCallback?) {
        preLoadAds(listOf(adPreloadInfo), preloadCallback)
    }

    fun preLoadAds(adPreloadInfos: List<AdPreloadInfo>, preloadCallback: OnAdPreloadResultCallback?) {
        // With no platform, the preload callback is never called.
        adPlatformInstance?.preLoadAds(adPreloadInfos, preloadCallback)
    }

    fun registerPlatformInstance(platformInstance: IAdvertPlatformInstance) {
        adPlatformInstance = platformInstance
    }

    fun setAppMuted(sound: Boolean) {
        adPlatformInstance?.setAppMuted(sound)
    }

    fun setAppVolume(volume: Float) {
        adPlatformInstance?.setAppVolume(volume)
    }

    fun setConsentStatus(status: Int) {
        adPlatformInstance?.setConsentStatus(status)
    }

    fun setTestDeviceIdentifiers(testDeviceIds: List<String>) {
        adPlatformInstance?.setTestDeviceIdentifiers(testDeviceIds)
    }

    fun startPreload() {
        adPlatformInstance?.startPreload()
    }

    /**
     * 初始化广告平台失败日志上报
     */
    private fun reportInitFail() {
        val sdkConfig: SDKConfig? = SDKConfigManager.getSDKConfig()
        // Defaults to AdMob; any module name containing "huawei", ignoring case, switches the
        // report to Huawei.
        var platformName = AdvertPlatform.AdMob.platformName
        if (sdkConfig != null) {
            val modules = sdkConfig.modules
            if (modules != null) {
                for (module in modules) {
                    if (module.contains("huawei", true)) {
                        platformName = AdvertPlatform.AdHuawei.platformName
                    }
                }
            }
        }

        val throwable: Throwable = Exception("初始化广告平台失败：确认是否有配置")
        AdvertReportES.reportAdPlatformInit(platformName, throwable)
    }

    /**
     * 广告预加载广告超时时间读取
     */
    private fun setAdPreloadTimeoutBySetting() {
        try {
            // The value is used only when it is a String that parses to a positive Int. For
            // example, "30" gives 30, while "0", "abc" or a non-String keep the previous value,
            // 120 by default.
            val result = Reflection.invokeInstanceMethod(ServerConfigManager.getInstance().serverConfig, "getAdPreloadTimeout", null)
            if(result is String){
                val timeoutString=result.toIntOrNull()
                if(timeoutString!=null&&timeoutString>0){
                    adLoadTimeoutSeconds=timeoutString
                }
            }
        } catch (e: Throwable) {
            LogUtil.e(TAG, "getAdPreloadTimeout error: $e")
        }
    }

    companion object {
        const val TAG = "advert"
        /**
         * Created when the companion loads and shared by every getInstance call.
         */
        private val manager = AdvertManager()
        @JvmStatic
        fun getInstance(): AdvertManager {
            return manager
        }
    }
}
