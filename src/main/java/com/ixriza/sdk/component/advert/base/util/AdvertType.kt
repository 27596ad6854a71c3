/*
 * Gives the rewarded ad kind its string name, RewardedAd.
 */
package com.ixriza.sdk.component.advert.base.util

enum class AdvertType(val adType: String) {
    Reward("RewardedAd")
}
