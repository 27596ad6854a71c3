/*
 * Email screen base that subscribes in setup to the email and mobile view models' LiveData, with
 * this fragment as lifecycle owner. Each result is routed to an overridable no-op hook, and a true
 * bind result from either view model finishes the screen.
 */
package com.ixriza.sdk.user.ui

import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.model.IdentifyIdCheckResult
import com.ixriza.sdk.user.base.util.finish

abstract class BaseEmailFragment : BaseUCFragment() {

    val emailBindObserver: Observer<Boolean> = Observer { aBoolean ->
        if (aBoolean) {
            finish()
        }
    }

    open fun onVerifyCodeSent(code: Int) {

    }

    open fun onEmailCheckResult(emailCheckResult: IdentifyIdCheckResult) {
    }

    open fun onEmailOperationResult(code: Int) {

    }

    val emailOperationObserver: Observer<Int> = Observer { operationType -> onEmailOperationResult(operationType) }

    override fun setup() {
        // BaseFragment calls setup once per fragment instance, so these observers are added only
        // once even if the view is recreated.
        emailViewModel.emailCheckLiveData.observe(this, Observer{
            onEmailCheckResult(it)
        })
        emailViewModel.emailBindLiveData.observe(this, emailBindObserver)
        mobileViewModel.getBindLiveData().observe(this, emailBindObserver)
        emailViewModel.emailOperationResultLiveData.observe(this, emailOperationObserver)
        emailViewModel.emailSendVerifyCodeLiveData.observe(this, Observer { code ->
            onVerifyCodeSent(code)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
