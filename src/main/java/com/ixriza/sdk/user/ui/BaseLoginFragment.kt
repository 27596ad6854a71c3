/*
 * Login screen base whose setup feeds login results from the email and mobile view models into the
 * abstract loginOperationResult. It also routes autofill save toggles from the email, mobile and
 * third-party view models to show or cancel the save-autofill dialog. Third-party login sits
 * behind a fast-click throttle, and stored auto-login sessions can be read or removed.
 */
package com.ixriza.sdk.user.ui

import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.util.cancelSaveAutofillDialog
import com.ixriza.sdk.user.base.util.showSaveAutofillDialog

abstract class BaseLoginFragment : BaseUCFragment() {

    val loginObserver: Observer<Int> = Observer<Int> {
        loginOperationResult(it)
    }


    val autofillDialogToggleObserver: Observer<SaveAutofillDialogToggle> =
        Observer { toggle ->
            if(toggle.isCommit) {
                showSaveAutofillDialog()
            }else {
                cancelSaveAutofillDialog()
            }
        }

    abstract fun loginOperationResult(result: Int)

    override fun setup() {
        emailViewModel.loginResultLiveData.observe(this, loginObserver)
        mobileViewModel.loginResultLiveData.observe(this, loginObserver)
        emailViewModel.saveAutofillDialogToggleLiveData.observe(this, autofillDialogToggleObserver)
        mobileViewModel.saveAutofillDialogToggleLiveData.observe(this, autofillDialogToggleObserver)
        thirdPartyViewModel.saveAutofillDialogToggleLiveData.observe(this, autofillDialogToggleObserver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun loginWithThird(loginType: String) {
        // A click the throttle helper reports as too fast is dropped before any login starts.
        if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
            return
        }
        thirdPartyViewModel.loginThirdParty(requireActivity(), loginType)
    }

    /**
     * 获取当前账号的 session
     */
    fun getAutoLoginSession(checkedUser: UserListInfo?): String? {
        // The session is looked up by the user's name first, then by userid when that result is
        // null or empty. A null user passes null keys.
        val session = emailViewModel.getAutoLoginSession(checkedUser?.name)
        if (session.isNullOrEmpty()) {
            return emailViewModel.getAutoLoginSession(checkedUser?.userid)
        }
        return session
    }

    /**
     * 移除当前账号 session
     */
    fun removeAutoLoginSession(checkedUser: UserListInfo?) {
        // Both keys are removed because a session may be stored under either.
        emailViewModel.removeAutoLoginSession(checkedUser?.name)
        emailViewModel.removeAutoLoginSession(checkedUser?.userid)
    }
}
