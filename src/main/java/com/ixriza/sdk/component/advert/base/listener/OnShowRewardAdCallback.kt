/*
 * Events from showing a rewarded ad: presented, dismissed, reward earned and failure. Each event
 * passes the ad, and a failure also passes an AdvertError.
 */
package com.ixriza.sdk.component.advert.base.listener

import com.ixriza.sdk.component.advert.base.exception.AdvertError
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd

interface OnShowRewardAdCallback {
    fun rewardedAdDidPresent(rewardAd: ADRewardedAd)

    fun rewardedAdDidDismiss(rewardAd: ADRewardedAd)

    fun rewardedAdUserDidEarnReward(rewardAd: ADRewardedAd)

    fun rewardedAd(rewardAd: ADRewardedAd, adError: AdvertError)
}
