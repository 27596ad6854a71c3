/*
 * Receives a load outcome as a nullable ad and a nullable error, so callers must check both.
 */
package com.ixriza.sdk.component.advert.base.listener

import com.ixriza.sdk.component.advert.base.exception.AdvertError
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd

interface OnAdLoadResultCallback {
    fun onLoadComplete(rewardAd: ADRewardedAd?, adError: AdvertError?)
}
