/*
 * Shared base for the account view models in this package. It holds lazily created single-event
 * LiveData channels that subclasses fill, a ready-made API callback, and a live read of the
 * logged-in account.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.ViewModel
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.util.NoStickyLiveData

abstract class BaseUCViewModel : ViewModel() {
    /**
     * Created on first access. Subclasses set 1 on start, 2 on success and 3 on complete, and
     * verifySessionId also sets 4 on failure.
     */
    internal val loginResultLiveData by lazy { NoStickyLiveData<Int>() }
    internal val saveAutofillDialogToggleLiveData by lazy { NoStickyLiveData<SaveAutofillDialogToggle>() }
    internal val resetPasswordLiveData by lazy { NoStickyLiveData<PassportResetPasswordResult>() }
    internal val emailMobilePageChangeLiveData by lazy { NoStickyLiveData<Int>() }


    /**
     * For callers that need no status reporting; on success it sets the autofill-save toggle to
     * false with a direct value assignment.
     */
    val userApiCallback: UserApiActionCallback = object : UserApiActionCallback() {
        override fun onSuccess() {
            super.onSuccess()
            saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(false)
        }
    }

    /**
     * Not cached: each read asks AccountManager again, so it is null whenever the manager reports
     * no logged-in account.
     */
    val accountInfo: AccountInfo?
        get() = AccountManager.getInstance().getLoginedAccount()
}
