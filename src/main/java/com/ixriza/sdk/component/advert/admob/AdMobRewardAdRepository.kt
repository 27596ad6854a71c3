/*
 * Plugs AdMob into the shared rewarded-ad repository: it supplies an AdMobRewardLoader for each
 * preload request and reports play outcomes to both report sinks when only ids and an optional ad
 * are known.
 */
package com.ixriza.sdk.component.advert.admob

import com.google.android.gms.ads.rewarded.RewardedAd
import com.ixriza.sdk.component.advert.base.BaseAdLoader
import com.ixriza.sdk.component.advert.base.BaseRewardAdRepository
import com.ixriza.sdk.component.advert.base.exception.AdvertError
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd
import com.ixriza.sdk.component.advert.base.model.AdPreloadInfo
import com.ixriza.sdk.component.advert.base.util.DateUtil

class AdMobRewardAdRepository: BaseRewardAdRepository() {
    override fun getLoader(adPreloadInfo: AdPreloadInfo): BaseAdLoader {
        return AdMobRewardLoader(context, adPreloadInfo)
    }

    override fun reportAdPlay(
        adUnitID: String,
        adPlacementId: String,
        uuid: String,
        rewardAd: ADRewardedAd?,
        adError: AdvertError?
    ) {
        val ext = mutableMapOf<String, Any>()
        ext["adPlacementId"] = adPlacementId
        ext["uuid"] = uuid
        // AdMobReportES needs the raw SDK ad, which only an AdMobRewardAd can supply; any other
        // ADRewardedAd, or null, sends null.
        val ad: RewardedAd? = if (rewardAd != null && rewardAd is AdMobRewardAd) { rewardAd.ad } else { null }
        // No show start is tracked here, so the current time serves as the play time for both
        // reports.
        AdMobReport.reportAdPlay(adUnitID, ext, DateUtil.getCurrentTimeBySeconds(), rewardAd, adError)
        AdMobReportES.reportAdPlay(adUnitID, ext, DateUtil.getCurrentTimeBySeconds(), ad, adError)
    }
}
