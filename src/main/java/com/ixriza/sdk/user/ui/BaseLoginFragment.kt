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
                showSaveAutofillDialog(this)
            }else {
                cancelSaveAutofillDialog(this)
            }
        }

    abstract fun loginOperationResult(result: Int)

    override fun setup() {
        getEmailViewModel().getLoginResultLiveData().observe(this, loginObserver)
        getMobileViewModel().getLoginResultLiveData().observe(this, loginObserver)
        getEmailViewModel().getSaveAutofillDialogToggleLiveData().observe(this, autofillDialogToggleObserver)
        getMobileViewModel().getSaveAutofillDialogToggleLiveData().observe(this, autofillDialogToggleObserver)
        getThirdPartyViewModel().getSaveAutofillDialogToggleLiveData().observe(this, autofillDialogToggleObserver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun loginWithThird(loginType: String) {
        if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
            return
        }
        getThirdPartyViewModel().loginThirdParty(requireActivity(), loginType)
    }

    /**
     * 获取当前账号的 session
     */
    fun getAutoLoginSession(checkedUser: UserListInfo?): String? {
        val session = getEmailViewModel().getSession(checkedUser?.name)
        if (session.isNullOrEmpty()) {
            return getEmailViewModel().getSession(checkedUser?.userid)
        }
        return session
    }

    /**
     * 移除当前账号 session
     */
    fun removeAutoLoginSession(checkedUser: UserListInfo?) {
        getEmailViewModel().removeSession(checkedUser?.name)
        getEmailViewModel().removeSession(checkedUser?.userid)
    }
}
