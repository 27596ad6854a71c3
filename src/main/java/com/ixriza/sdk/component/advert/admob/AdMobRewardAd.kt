/*
 * Wraps one loaded AdMob rewarded ad so the SDK's advert layer can show it and report what
 * happens. show and showAndPreload move the call onto the main thread and then run a single show
 * routine. That routine marks the ad as used and removes it from AdMobManager. It then attaches
 * server-side verification data built from player and ext values, wires the SDK's full-screen and
 * paid-event callbacks, and calls show. The callbacks forward to the caller's
 * OnShowRewardAdCallback, send events to AdMobReport, AdMobReportES and Adjust, and share
 * startPlayedTime and hasEarnedReward between the show, reward and dismiss stages.
 */
package com.ixriza.sdk.component.advert.admob

import android.os.Looper
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.google.gson.Gson
import com.ixriza.sdk.component.advert.base.AdvertManager
import com.ixriza.sdk.component.advert.base.AdvertUnionIdManager
import com.ixriza.sdk.component.advert.base.exception.AdvertError
import com.ixriza.sdk.component.advert.base.listener.OnShowRewardAdCallback
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd
import com.ixriza.sdk.component.advert.base.util.AdvertPlatform
import com.ixriza.sdk.component.advert.base.util.AdvertType
import com.ixriza.sdk.component.advert.base.util.DateUtil
import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.provider.AccountProvider
import com.ixriza.sdk.identifier.IxriZaIdentifier

class AdMobRewardAd : ADRewardedAd {

    /**
     * The SDK ad being wrapped; the reward item, response info and the show call all go through
     * it.
     */
    val ad: RewardedAd

    /**
     * type and amount go to the base class; AdMobRewardLoader passes the SDK reward item's type
     * and amount, or "" and 0 when it has none.
     */
    constructor(adUnitID: String, type: String, amount: Int, ad: RewardedAd) : super(adUnitID, type, amount) {
        this.ad = ad
    }

    /**
     * needPreload decides whether a fresh ad is requested for the same adUnitID after the ad is
     * dismissed or fails to show; show passes false and showAndPreload passes true.
     */
    private fun showRewardAd(ext: Map<String, Any>, needPreload: Boolean, callback: OnShowRewardAdCallback?) {
        // These steps run before ad.show, so the ad is already marked played and handed back to
        // the manager before any SDK callback can fire.
        hasPlayed = true
        AdMobManager.getInstance().removeAd(this)
        // The verification options must be set before show for the custom data to go out with the
        // reward.
        ad.setServerSideVerificationOptions(getServerSideVerificationOptions(ext))
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                super.onAdClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                callback?.rewardedAdDidDismiss(this@AdMobRewardAd)
                // hasEarnedReward is set only by the reward listener passed to ad.show, so a
                // dismissal without that listener having fired is reported as a cancel.
                if (!hasEarnedReward) {
                    reportCancelPlay(ext)
                }
                if (needPreload) {
                    AdMobManager.getInstance().preloadWithUnitID(adUnitID)
                }
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                val advertError = AdvertError(adError.code, adError.message)
                callback?.rewardedAd(this@AdMobRewardAd, advertError)
                // Reported through the same play event as a successful show, but with the error;
                // startPlayedTime is still 0 unless a show was recorded earlier.
                reportAdPlay(ext, advertError)
                if (needPreload) {
                    AdMobManager.getInstance().preloadWithUnitID(adUnitID)
                }
            }

            override fun onAdImpression() {
                super.onAdImpression()
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                // Seconds timestamp that the later play and cancel reports receive as the play
                // start.
                startPlayedTime = DateUtil.getCurrentTimeBySeconds()
                callback?.rewardedAdDidPresent(this@AdMobRewardAd)
                reportAdPlay(ext = ext, null)
            }
        }
        ad.onPaidEventListener = object : OnPaidEventListener {

            override fun onPaidEvent(adValue: AdValue) {
                try {
                    // valueMicros is in millionths of the currency unit, e.g. 25000 micros becomes
                    // 25000 / 1000000.0 = 0.025 in currencyCode.
                    val adjustRev = AdjustAdRevenue("admob_sdk")
                    val divisor = 1000000.0
                    val revenue = adValue.valueMicros.toDouble()
                    adjustRev.setRevenue(revenue / divisor, adValue.currencyCode)
                    adjustRev.adRevenueNetwork = ad.responseInfo?.mediationAdapterClassName ?: ""
                    adjustRev.adRevenueUnit = adUnitID
                    adjustRev.adRevenuePlacement = AdMobManager.getInstance().getPlacementId()
                    adjustRev.addCallbackParameter("impression_time", DateUtil.getCurrentTimeBySeconds().toString())
                    Adjust.trackAdRevenue(adjustRev)
                } catch (tr: Exception) {
                    // Any failure while building or sending the revenue event is logged here and
                    // does not reach the SDK callback.
                    LogUtil.e(Log.getStackTraceString(tr))
                    IxriZaLogger.logError(tr)
                }
            }

        }
        // The reward listener flips hasEarnedReward before the dismiss handler reads it, and
        // reports the reward with the current time.
        ad.show(IxriZaCore.getGameActivity(), OnUserEarnedRewardListener { rewardItem ->
            hasEarnedReward = true
            callback?.rewardedAdUserDidEarnReward(this@AdMobRewardAd)
            reportEarnedReward(ext)
        })
    }
    
    /**
     * ext is merged after the fixed keys, so an ext entry with the same key replaces it; e.g.
     * ext["adPlacementId"] = "p2" overrides the manager's placement in the JSON.
     */
    private fun getServerSideVerificationOptions(ext: Map<String, Any>): ServerSideVerificationOptions {
        val sdIdSync =
            IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).sdIdSync
        val requestDataMap = mutableMapOf<String, Any>()
        requestDataMap["unionId"] = AdvertUnionIdManager.getInstance().getUnionId(IxriZaCore.getApplicationContext())
        // Missing ids become empty strings, so every key is always present in the JSON.
        requestDataMap["serverId"] = IxriZaCore.getGameServerId() ?: ""
        requestDataMap["userId"] = AccountProvider.getUserId() ?: ""
        requestDataMap["gameUserId"] = IxriZaCore.getGamePlayerId() ?: ""
        requestDataMap["deviceId"] = sdIdSync ?: ""
        requestDataMap["platform"] = "android"
        requestDataMap["appId"] = IxriZaCore.getGameAppId()
        requestDataMap["adPlacementId"] = AdMobManager.getInstance().getPlacementId() ?: ""
        requestDataMap["createTime"] = DateUtil.getCurrentTimeBySeconds()

        requestDataMap.putAll(ext)

        var jsonStr = ""
        var errorDesc = ""
        try {
            jsonStr = Gson().toJson(requestDataMap)
        } catch (e: Exception) {
            errorDesc = Log.getStackTraceString(e)
        }
        
        // A Gson exception leaves jsonStr empty; both that and an empty object are reported, yet
        // the options are still built with that string.
        if (jsonStr.isEmpty() || jsonStr == "{}") {
            reportCustomDataFail(errorDesc, requestDataMap)
        }
        
        val serverSideOptions = ServerSideVerificationOptions.Builder()
            .setCustomData(jsonStr)
            .build()
        // The string read back from the built options is reported next to the map it came from.
        val customData = serverSideOptions.customData
        reportCustomData(requestDataMap, customData)
        
        return serverSideOptions
    }

    override fun show(ext: Map<String, Any>, callback: OnShowRewardAdCallback?) {
        // Showing touches SDK views, so off-main-thread calls are posted to the main handler and
        // run later, not at once.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            showRewardAd(ext, false, callback)
        } else {
            AdvertManager.getInstance().mainHandler.post {
                showRewardAd(ext, false, callback)
            }
        }
    }

    override fun showAndPreload(ext: Map<String, Any> ,callback: OnShowRewardAdCallback?) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            showRewardAd(ext, true, callback)
        } else {
            AdvertManager.getInstance().mainHandler.post {
                showRewardAd(ext, true, callback)
            }
        }
    }

    /**
     * Returns true without consulting the wrapped ad; AdMobRewardLoader builds an instance only
     * inside onAdLoaded.
     */
    override fun isLoaded(): Boolean {
        return true
    }

    /**
     * Stays 0 until onAdShowedFullScreenContent runs.
     */
    private var startPlayedTime: Long = 0
    var hasEarnedReward: Boolean = false

    override val adForm: String
        get() = AdvertType.Reward.adType
    override val adPlatform: String
        get() = AdvertPlatform.AdMob.platformName
    /**
     * Read live from the SDK ad each time, and null when the ad has no reward item.
     */
    override val adAmount: Int?
        get() = ad.rewardItem?.amount
    override val adItem: String?
        get() = ad.rewardItem?.type

    override val adNetworkClassName: String
        get() {
            return ad.responseInfo?.mediationAdapterClassName ?: ""
        }

    /**
     * Writes the text "null" when there is no response info, whereas adNetworkClassName gives "".
     */
    override fun toString(): String {
        return "adUnitID=$adUnitID,type=$type,amount=$amount," +
                "adNetworkClassName=${ad.responseInfo?.mediationAdapterClassName ?: "null"}"
    }

    fun reportAdPlay(ext: Map<String, Any>, adError: AdvertError?) {
        // AdMobReport receives this wrapper while AdMobReportES receives the raw SDK ad.
        AdMobReport.reportAdPlay(adUnitID, ext, startPlayedTime, this, adError)
        AdMobReportES.reportAdPlay(adUnitID, ext, startPlayedTime, ad, adError)
    }

    fun reportCancelPlay(ext: Map<String, Any>) {
        AdMobReport.reportCancelPlay(adUnitID, ext, startPlayedTime, this)
    }

    fun reportEarnedReward(ext: Map<String, Any>) {
        // The reward timestamp is taken at the moment of the reward, not from startPlayedTime.
        AdMobReportES.reportEarnReward(adUnitID, ext, DateUtil.getCurrentTimeBySeconds(), this)
    }

    fun reportCustomData(mapData: Map<String, Any>, customData: String?) {
        AdMobReportES.reportCustomData(adUnitID, mapData, customData)
    }

    fun reportCustomDataFail(errorDesc: String, data: Map<String, Any>) {
        AdMobReportES.reportCustomDataEmpty(adUnitID, errorDesc, data)
    }
}
