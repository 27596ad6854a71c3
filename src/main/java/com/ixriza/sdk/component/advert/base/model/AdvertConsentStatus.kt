package com.ixriza.sdk.component.advert.base.model

import androidx.annotation.IntDef

/**
 * The player's consent to personalised ads: 0 not required, 1 required, 2 unknown, 3 obtained
 */
@IntDef(AdvertConsentStatus.NOT_REQUIRED, AdvertConsentStatus.REQUIRED, AdvertConsentStatus.UNKNOWN, AdvertConsentStatus.OBTAINED)
@Retention(AnnotationRetention.SOURCE)
annotation class AdvertConsentStatus {
    companion object {
        const val NOT_REQUIRED = 0
        const val REQUIRED = 1
        const val UNKNOWN = 2
        const val OBTAINED = 3
    }
}
