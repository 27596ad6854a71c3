/*
 * Turns rewarded-ad play, preload and cancel events into flat, lowercase-keyed parameter maps and
 * hands each one to the matching AdvertReportManager method. Each method fills missing ad details
 * with empty strings, or 0 for the reward amount, so every key is still present. Play and preload
 * reports mark the outcome as success or fail. Any Exception thrown while building or sending a
 * report is caught and its stack trace is logged under the advert tag, so the caller never sees
 * it.
 */
package com.ixriza.sdk.component.advert.base.report

import android.util.Log
import com.ixriza.sdk.component.advert.base.AdvertManager
import com.ixriza.sdk.component.advert.base.AdvertReportManager
import com.ixriza.sdk.component.advert.base.exception.AdvertError
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd
import com.ixriza.sdk.component.advert.base.util.DateUtil
import com.ixriza.sdk.component.util.LogUtil

object AdvertReport {

    fun reportAdPlay(adUnitID: String, ext: Map<String, Any>, playTime: Long, rewardedAd: ADRewardedAd?, adError: AdvertError?) {
        try {
            val params: MutableMap<String, Any?> = mutableMapOf()
            params["adunitid"] = adUnitID

            params["adplatform"] = rewardedAd?.adPlatform ?: ""

            params["adform"] = rewardedAd?.adForm ?: ""

            params["uuid"] = ext["uuid"] ?: ""

            // Placement id comes from ext first, then from the AdvertManager singleton, then an
            // empty string; for example, ext without adPlacementId and a manager returning null
            // yields "".
            params["placementid"] = ext["adPlacementId"]
                ?: AdvertManager.getInstance().getPlacementId() ?: ""

            params["playadtime"] = playTime

            if (adError == null) {
                params["result"] = "success"
            } else {
                // errcode is only added on failure, so a success map has no errcode key at all.
                params["result"] = "fail"
                params["errcode"] = adError.code
            }

            params["adnetworkclassname"] = rewardedAd?.adNetworkClassName?:""

            AdvertReportManager.getInstance().reportAdPlay(params)
        } catch (e: Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }
    }

    fun reportAdPreload(adUnitID: String, preloadTime: Long, rewardedAd: ADRewardedAd?, adError: AdvertError?) {
        try {
            val params: MutableMap<String, Any?> = mutableMapOf()
            params["adunitid"] = adUnitID

            params["preloadtime"] = preloadTime

            params["adplatform"] = rewardedAd?.adPlatform ?: ""

            params["adform"] = rewardedAd?.adForm ?: ""

            // preloadendtime is stamped at the moment of reporting, while preloadtime is whatever
            // start time the caller passed.
            params["preloadendtime"] = DateUtil.getCurrentTimeBySeconds()

            params["adnetworkclassname"] = rewardedAd?.adNetworkClassName?:""

            // A null ad reports the reward amount as the number 0, not as a string.
            params["rewardamount"] = rewardedAd?.adAmount ?: 0

            params["rewardtype"] = rewardedAd?.adItem?:""

            if (adError == null) {
                params["result"] = "success"
            } else {
                params["result"] = "fail"
                params["errcode"] = adError.code
            }
            AdvertReportManager.getInstance().reportAdPreload(params)
        } catch (e: Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }
    }

    fun reportCancelPlay(adUnitID: String, ext: Map<String, Any>, playTime: Long, rewardedAd: ADRewardedAd?) {
        try {
            val params: MutableMap<String, Any?> = mutableMapOf()
            params["adunitid"] = adUnitID

            params["adplatform"] = rewardedAd?.adPlatform ?: ""

            params["adform"] = rewardedAd?.adForm ?: ""

            params["uuid"] = ext["uuid"] ?: ""

            params["placementid"] = ext["adPlacementId"]
                ?: AdvertManager.getInstance().getPlacementId() ?: ""

            params["playadtime"] = playTime

            // canceltime is read now, independently of the playTime supplied by the caller.
            params["canceltime"] = DateUtil.getCurrentTimeBySeconds()

            params["adnetworkclassname"] = rewardedAd?.adNetworkClassName?:""

            AdvertReportManager.getInstance().reportAdCancelPlay(params)
        } catch (e: Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }
    }
}
