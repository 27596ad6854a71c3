package com.ixriza.sdk.user.ui

import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.model.IdentifyIdCheckResult
import com.ixriza.sdk.user.base.util.finish

abstract class BaseEmailFragment : BaseUCFragment() {

    val emailBindObserver: Observer<Boolean> = Observer { aBoolean ->
        if (aBoolean) {
            finish(this)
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
        getEmailViewModel().getEmailCheckResultLiveData().observe(this, Observer{
            onEmailCheckResult(it)
        })
        getEmailViewModel().getEmailBindLiveData().observe(this, emailBindObserver)
        getMobileViewModel().getMobileBindLiveData().observe(this, emailBindObserver)
        getEmailViewModel().getEmailOperationLiveData().observe(this, emailOperationObserver)
        getEmailViewModel().getVerifyCodeSentLiveData().observe(this, Observer { code ->
            onVerifyCodeSent(code)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
