/*
 * Gives screens the privacy-agreement state. Layout visibility and the privacy and service
 * agreement URLs come straight from PrivacyAgreementManager, and a lazily created Boolean stream
 * carries privacy-terms actions.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.ViewModel
import com.ixriza.sdk.user.base.PrivacyAgreementManager
import com.ixriza.sdk.user.base.util.NoStickyLiveData

class PrivacyAgreementViewModel : ViewModel() {

    /**
     * Nothing in this class posts to it; all access goes through getPrivacyTermsLiveData.
     */
    private val privacyTermsActionLiveData by lazy { NoStickyLiveData<Boolean>() }

    fun getPrivacyTermsLiveData(): NoStickyLiveData<Boolean> {
        return privacyTermsActionLiveData
    }

    fun isPrivacyAgreementLayoutVisible(): Boolean {
        return PrivacyAgreementManager.isPrivacyAgreementLayoutVisible()
    }

    fun getPrivacyAgreementUrl(): String {
        return PrivacyAgreementManager.getActualPrivacyUrl()
    }

    fun getServiceAgreementUrl(): String {
        return PrivacyAgreementManager.getActualServiceUrl()
    }

}
