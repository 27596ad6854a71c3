/*
 * Forwards AdMob rewarded-ad events to AdvertReportES, adding the fixed platform "AdMob" and, for
 * most calls, the form "RewardAd". Every method catches any exception and logs its stack trace
 * under the "advert" tag instead of throwing. reportAdInit also rewrites status-map keys before
 * sending them.
 */
package com.ixriza.sdk.component.advert.admob

import android.util.Log
import com.google.android.gms.ads.rewarded.RewardedAd
import com.ixriza.sdk.component.advert.base.exception.AdvertError
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd
import com.ixriza.sdk.component.advert.base.report.AdvertReportES
import com.ixriza.sdk.component.util.LogUtil

object AdMobReportES {

    val adPlatform = "AdMob"
    val adForm = "RewardAd"

    fun reportAdConsentStatus(isSuccess: Boolean, isTimeout: Boolean, status: Int, errorMsg: String?) {
        try {
            // Only the platform is attached here; no ad form is sent with consent results.
            AdvertReportES.reportAdConsentStatus(adPlatform, isSuccess, isTimeout, status, errorMsg)
        } catch (e: Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }
    }

    fun reportAdInit(adAppId: String?, ext: Map<String, Any>) {
        try {
            // Keys are shortened by removing everything through the first dot when at least two
            // characters follow it; if two keys shorten to the same string, the later one
            // overwrites the earlier.
            val originExt = mutableMapOf<String, Any>()
            ext.forEach { (key, value) ->
                var newKey = key
                val index = key.indexOf(".")
                // Example: "com.google.android.gms.ads.MobileAds" has its first dot at 3, so it
                // becomes "google.android.gms.ads.MobileAds"; "a.b" has its dot at 1, which is not
                // below 3 - 2 = 1, so it stays unchanged.
                if (index != -1 && index < key.length - 2) {
                    newKey = key.substring(index + 1)
                }
                originExt[newKey] = value
            }
            AdvertReportES.reportAdInit(adAppId, originExt, adPlatform, adForm)
        } catch (e: Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }
    }

    fun reportAdPlay(
        adUnitID: String,
        ext: Map<String, Any>,
        playTime: Long,
        ad: RewardedAd?,
        adError: AdvertError?
    ) {
        try {
            AdvertReportES.reportAdPlay(adUnitID, ext, playTime, adPlatform, adForm, adError)
        } catch (e: Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }
    }

    fun reportAdPreload(adUnitID: String, preloadTime: Long, adError: AdvertError?) {
        try {
            AdvertReportES.reportAdPreload(adUnitID, preloadTime, adPlatform, adForm, adError)
        } catch (e: Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }
    }

    fun reportCustomData(
        adUnitID: String,
        mapData: Map<String, Any>,
        customData: String?
    ) {
        try {
            AdvertReportES.reportCustomData(adUnitID, mapData, customData, adPlatform, adForm)
        } catch (e: Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }
    }

    fun reportCustomDataEmpty(
        adUnitID: String,
        errorDescription: String,
        errorValue: Map<String, Any>
    ) {
        try {
            // Unlike the other calls, neither platform nor form is added here; only the unit ID,
            // description and error values are sent.
            AdvertReportES.reportCustomDataEmpty(adUnitID, errorDescription, errorValue)
        } catch (e: Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }

    }

    fun reportEarnReward(
        adUnitID: String,
        ext: Map<String, Any>,
        earnedTime: Long,
        ad: ADRewardedAd?
    ) {
        try {
            // The wrapped ad object is forwarded with the fixed platform and form, so the reward
            // event can be tied to that ad.
            AdvertReportES.reportEarnReward(adUnitID, ext, earnedTime, adPlatform, adForm, ad)
        } catch (e: Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }
    }
}
