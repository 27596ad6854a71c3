/*
 * Implements the advert-platform interface for AdMob through one shared instance. Rewarded-ad
 * loading, preloading, readiness and removal go to one repository, consent calls go to
 * AdMobConsentManager, and audio and test-device settings go to MobileAds. init must come first
 * because it stores the context on the repository, applies config around MobileAds.initialize and
 * then initializes the registered sub-modules with the mediation config. Sub-modules receive
 * initModule only from that init pass, so one registered later is not initialized here, though it
 * still gets mute changes.
 */
package com.ixriza.sdk.component.advert.admob

import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.AdapterStatus
import com.ixriza.sdk.component.advert.base.BaseAdvertRepository
import com.ixriza.sdk.component.advert.base.IAdvertPlatformInstance
import com.ixriza.sdk.component.advert.base.listener.OnAdLoadResultCallback
import com.ixriza.sdk.component.advert.base.listener.OnAdPreloadResultCallback
import com.ixriza.sdk.component.advert.base.listener.OnCheckConsentCallback
import com.ixriza.sdk.component.advert.base.listener.OnInitCompleteCallback
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd
import com.ixriza.sdk.component.advert.base.model.AdPreloadInfo
import com.ixriza.sdk.component.advert.base.util.AdvertPlatform

class AdMobManager : IAdvertPlatformInstance {
    companion object {
        /**
         * Created eagerly; getInstance always returns this object, so every caller shares its
         * repository, config and module list.
         */
        private val manager = AdMobManager()

        @JvmStatic
        fun getInstance(): AdMobManager{
            return manager
        }
    }

    /**
     * Keeps its initial value until isReady runs, then holds the placement most recently passed
     * there.
     */
    internal var placementId: String = ""
    var adMobConfig = AdMobConfig()
    private val moduleInstanceList : MutableList<IAdMobModuleInstance> = mutableListOf()
    val registeredModuleInstance: List<IAdMobModuleInstance>
        get() = moduleInstanceList.toList()
    private val rewardAdRepository: BaseAdvertRepository

    init {
        rewardAdRepository = AdMobRewardAdRepository()
    }

    private fun initAdMobSubModule(context: Context, config : Map<String, Any>?) {
        moduleInstanceList.forEach {
            it.initModule(context, config)
        }
    }

    /**
     * Reads the AdMob application ID from manifest meta-data; if the lookup throws, adAppId keeps
     * its initial value, and a missing key makes getString return null, so the report may carry
     * either.
     */
    private fun reportInitES(context: Context, initStatusMap: Map<String, Any>) {
        var adAppId : String? = ""
        try {
            val applicationMetaData = context.packageManager
                .getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                ).metaData
            adAppId = applicationMetaData.getString("com.google.android.gms.ads.APPLICATION_ID")
        } catch (e: Exception) {
            //don't need log
        }
        AdMobReportES.reportAdInit(adAppId, initStatusMap)
    }

    override fun checkConsent(
        context: Context,
        callback: OnCheckConsentCallback?
    ) {
        AdMobConsentManager.getInstance().checkConsentStatus(context, callback)
    }

    override fun getAdvertPlatform(): String {
        return AdvertPlatform.AdMob.platformName
    }

    override fun getConsentStatus(): Int {
        return AdMobConsentManager.getInstance().getConsentStatus()
    }

    override fun getPlacementId(): String? {
        return placementId
    }

    override fun hasLoadedAd(adUnitID: String): Boolean {
        return rewardAdRepository.hasLoadedAd(adUnitID)
    }

    override fun init(
        context: Context,
        mediationConfig: Map<String, Any>?,
        adConfig: Map<String, Any>?,
        initCallback: OnInitCompleteCallback?
    ) {
        rewardAdRepository.context = context
        adMobConfig.initConfig(adConfig)
        adMobConfig.setConfigBeforeInit()
        // The listener runs once initialization completes, so setConfigAfterInit and sub-module
        // init below can run before it fires.
        MobileAds.initialize(context) {
            val map = it?.adapterStatusMap
            var isSuccess = false
            val originMethodStatusMap = mutableMapOf<String,Int>()
            val reportStatusMap = mutableMapOf<String,String>()
            if (map != null && map.isNotEmpty()) {
                for (entry: Map.Entry<String, AdapterStatus> in map) {
                    val key = entry.key
                    val value: AdapterStatus = entry.value
                    // Success means at least one adapter is READY; a null or empty adapter map
                    // leaves isSuccess false, yet the empty status map is still reported.
                    if (!isSuccess && value.initializationState == AdapterStatus.State.READY) {
                        isSuccess = true
                    }
                    // Example: adapters {"a.B": READY, "c.D": NOT_READY} give {"a.B": 1, "c.D": 0}
                    // with isSuccess true.
                    originMethodStatusMap[key] = if (value.initializationState == AdapterStatus.State.READY) 1 else 0
                    reportStatusMap[key] = "state = " + value.initializationState + "; " + value.description
                }
            }
            reportInitES(context, reportStatusMap)
            initCallback?.onInitComplete(isSuccess, originMethodStatusMap)
        }
        adMobConfig.setConfigAfterInit()
        initAdMobSubModule(context, mediationConfig)
    }

    override fun isReady(
        adUnitID: String,
        placementId: String,
        uuid: String
    ): ADRewardedAd? {
        // Side effect: this placement becomes the value getPlacementId returns.
        this.placementId = placementId
        return rewardAdRepository.isReady(adUnitID, placementId, uuid)
    }

    override fun loadWithAdUnitID(adUnitID: String, callback: OnAdLoadResultCallback?) {
        rewardAdRepository.loadWithAdUnitID(adUnitID, callback)
    }

    override fun openConsentTestModel(context: Context?) {
        // The argument is ignored; the context stored by init is used, and before init nothing
        // happens.
        if (rewardAdRepository.context!=null) {
            AdMobConsentManager.getInstance().openConsentTestModel(rewardAdRepository.context!!)
        }
    }

    override fun preLoadAds(
        adPreloadInfos: List<AdPreloadInfo>,
        preloadCallback: OnAdPreloadResultCallback?
    ) {
        rewardAdRepository.preloadAds(adPreloadInfos, preloadCallback)
    }

    internal fun preloadWithUnitID(adUnitID: String) {
        rewardAdRepository.preloadWithUnitID(adUnitID)
    }

    fun registerModuleInstance(instance: IAdMobModuleInstance) {
        moduleInstanceList.add(instance)
    }

    internal fun removeAd(adRewardedAd: ADRewardedAd) {
        rewardAdRepository.removeAd(adRewardedAd)
    }

    override fun setAppMuted(sound: Boolean) {
        MobileAds.setAppMuted(sound)
        // Mute state also goes to every registered sub-module, while setAppVolume only reaches
        // MobileAds.
        moduleInstanceList.forEach {
            it.setAppMuted(sound)
        }
    }

    override fun setAppVolume(volume: Float) {
        MobileAds.setAppVolume(volume)
    }

    override fun setConsentStatus(status: Int) {
        AdMobConsentManager.getInstance().setConsentStatus(status)
    }

    override fun setTestDeviceIdentifiers(testDeviceIds: List<String>) {
        // Builds a fresh configuration that sets only the test device IDs and installs it
        // globally.
        val requestConfiguration = RequestConfiguration.Builder()
            .setTestDeviceIds(testDeviceIds)
            .build()
        MobileAds.setRequestConfiguration(requestConfiguration)
    }

    override fun startPreload() {
        rewardAdRepository.startPreload()
    }

}
