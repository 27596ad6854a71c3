/*
 * Thin wrappers around AdvertReport for rewarded-ad play, preload and cancel events. Each forwards
 * its arguments unchanged and catches any exception, logging the stack trace under the "advert"
 * tag, so a reporting failure never reaches the caller's ad flow.
 */
package com.ixriza.sdk.component.advert.admob

import android.util.Log
import com.ixriza.sdk.component.advert.base.exception.AdvertError
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd
import com.ixriza.sdk.component.advert.base.report.AdvertReport
import com.ixriza.sdk.component.util.LogUtil

object AdMobReport {

    fun reportAdPlay(
        adUnitID: String,
        ext: Map<String, Any>,
        playTime: Long,
        ad: ADRewardedAd?,
        adError: AdvertError?
    ) {
        try {
            AdvertReport.reportAdPlay(adUnitID, ext, playTime, ad, adError)
        } catch (e:Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }
    }

    fun reportAdPreload(adUnitID: String, preloadTime: Long, rewardAd: ADRewardedAd?, adError: AdvertError?) {
        try {
            AdvertReport.reportAdPreload(adUnitID, preloadTime, rewardAd, adError)
        } catch (e: Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }
    }


    /**
     * Like reportAdPlay but carries no error, since a cancelled play is not a failure.
     */
    fun reportCancelPlay(
        adUnitID: String,
        ext: Map<String, Any>,
        playTime: Long,
        ad: ADRewardedAd?
    ) {
        try {
            AdvertReport.reportCancelPlay(adUnitID, ext, playTime, ad)
        } catch (e:Exception) {
            LogUtil.e("advert", Log.getStackTraceString(e))
        }
    }
}
