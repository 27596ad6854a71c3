package com.ixriza.sdk.component.advert.admob

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.ixriza.sdk.component.advert.base.config.AdvertConfig

class AdMobConfig : AdvertConfig() {
    override fun setAppMuted() {
        // Null means not configured; the MobileAds setting is left as it is.
        applicationMute?.let {
            MobileAds.setAppMuted(it)
        }
    }

    override fun setAppVolume() {
        applicationVolume?.let {
            MobileAds.setAppVolume(it)
        }
    }

    override fun setMaxAdContentRating() {
        maxAdContentRating?.let {
            // Each setter starts from the current global configuration, so options set by the
            // other methods are kept whatever the call order.
            val configuration: RequestConfiguration = MobileAds.getRequestConfiguration().toBuilder().apply {
                when (it) {
                    // Ad content must be appropriate for all audiences. This setting is appropriate for apps whose content or target audience is general audiences.
                    1 -> {
                        setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                    }
                    // Content appropriate for Parental Guidance audiences. This setting may be appropriate for apps whose target audience includes children or whose audience skews young.
                    2 -> {
                        setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG)
                    }
                    // Content appropriate for Teen audiences and older. This setting may be appropriate for apps with strong suggestive themes, crude humor and violence, and infrequent mild or realistic profanity.
                    3 -> {
                        setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T)
                    }
                    // Allow Mature Audiences, adult mature content when appropriate, and mild profanities and foul language. This setting may be appropriate for apps with mature themes or adult-directed content.
                    4 -> {
                        setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA)
                    }
                    -1 -> {
                        // Non-local return from the inline apply: nothing is built or set, so the
                        // existing rating stays.
                        return
                    }
                }
            }.build()
            // A value other than 1 to 4 or -1 changes nothing, but the copied configuration is
            // still set again.
            MobileAds.setRequestConfiguration(configuration)
        }
    }

    override fun setTagForChildDirectedTreatment() {
        tagForChildDirectedTreatment?.let {
            val configuration: RequestConfiguration = MobileAds.getRequestConfiguration().toBuilder().apply {
                // Values other than 0, 1 and -1 fall through; the unchanged copy is still applied.
                when (it) {
                    // Indicates that you don't want your content treated as child-directed for purposes of COPPA.
                    0 -> {
                        setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
                    }
                    // Indicates that you want your content treated as child-directed for purposes of COPPA.
                    1 -> {
                        setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                    }
                    // Indicates that you don't want to specify the COPPA child-directed treatment status for the ad request.
                    -1 -> {
                        setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED)
                    }
                }
            }.build()
            MobileAds.setRequestConfiguration(configuration)
        }
    }

    override fun setTagForUnderAgeOfConsent() {
        tagForUnderAgeOfConsent?.let {
            val configuration: RequestConfiguration = MobileAds.getRequestConfiguration().toBuilder().apply {
                // Same mapping as the child-directed tag: 0 is false, 1 is true, -1 is
                // unspecified.
                when (it) {
                    0 -> {
                       setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE)
                    }
                    1 -> {
                        setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                    }
                    -1 -> {
                        setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED)
                    }
                }
            }.build()
            MobileAds.setRequestConfiguration(configuration)
        }
    }
}
