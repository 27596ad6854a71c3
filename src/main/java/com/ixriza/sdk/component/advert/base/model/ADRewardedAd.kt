/*
 * Abstract wrapper for a rewarded ad whose ad unit, reward type and amount are fixed when it is
 * built. Subclasses supply the platform details, report readiness through isLoaded, and display
 * the ad with show or showAndPreload, both of which report to an OnShowRewardAdCallback.
 */
package com.ixriza.sdk.component.advert.base.model

import com.ixriza.sdk.component.advert.base.listener.OnShowRewardAdCallback

/**
 * <pre>
 * desc: 用来包装广告
 * </pre>
 */
abstract class ADRewardedAd(val adUnitID: String, val type: String, val amount: Int) {
    var hasPlayed: Boolean = false // 默认为false，表示广告还没有被播放

    abstract val adItem: String?
    abstract val adAmount: Int?
    abstract val adForm: String
    abstract val adPlatform: String
    abstract val adNetworkClassName: String
    abstract fun isLoaded(): Boolean
    abstract fun show(ext: Map<String, Any>, callback: OnShowRewardAdCallback?)
    abstract fun showAndPreload(ext: Map<String, Any>, callback: OnShowRewardAdCallback?)
}
