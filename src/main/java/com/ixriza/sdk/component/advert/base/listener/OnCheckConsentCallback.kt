package com.ixriza.sdk.component.advert.base.listener

import com.ixriza.sdk.component.advert.base.model.AdvertConsentStatus

/**
 * Whether ads may be requested, and the player's consent status
 */
interface OnCheckConsentCallback {
    fun onCheckConsentStatus(canRequestAd: Boolean, @AdvertConsentStatus status: Int)
}
