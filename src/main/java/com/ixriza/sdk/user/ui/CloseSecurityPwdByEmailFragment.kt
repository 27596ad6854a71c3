/*
 * Lets the user turn off the security password by entering a code sent to the logged-in account's
 * email. Setup wires the views, registers three view-model observers and then sends the first code
 * at once. The code field enables the confirm button and runs a 60-second resend countdown.
 * Confirming submits the code through the security view model; the button's progress follows the
 * close result, and a successful switch change finishes the screen.
 */
package com.ixriza.sdk.user.ui

import androidx.lifecycle.Observer

import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.SecurityClosePasswordByEmailResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.forceLTRInRTLLanguage
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import kotlinx.android.synthetic.main.uc_close_security_pwd_by_email_fragment.*

class CloseSecurityPwdByEmailFragment : BaseUCFragment() {
    override fun layoutId(): Int {
        return R.layout.uc_close_security_pwd_by_email_fragment
    }

    override fun setup() {
        setTitle(getStringById(R.string.sdk_close_security_pwd_title))
        // Back pops the previous back-stack entry and then finishes this fragment.
        ivBack?.setOnClickListener {
            showPreviousFromBackStack()
            finish()
        }


        btnConfirm?.isEnabled = false
        // The confirm button is tied to the code field's text, so it starts disabled until the
        // field is filled.
        btnConfirm?.addRelatedEditText(llEmailVerifyCode?.getEditText())
        btnConfirm?.setOnClickListener {
            submitVerifyCode()
        }

        // With no logged-in account or no email, an empty string fills the hint and the email
        // label. Only the hint gets the forceLTRInRTLLanguage version of the address.
        val email = AccountManager.getInstance().loginedAccount?.email ?: ""
        var hint = StringUtil.documentReplace(
            getStringById(R.string.sdk_close_security_pwd_by_email_hint),
            email.forceLTRInRTLLanguage()
        )
        tvCloseSecurityPwdHint?.text = hint
        tvEmail?.text = email
        llEmailVerifyCode?.countDownSec = 60
        llEmailVerifyCode?.setSendVerifyAction {
            sendVerifyCode()
        }
        llEmailVerifyCode?.setImeActionDoneAndRelatedButton(btnConfirm)
        securityViewModel.securityClosePwdByPassportLiveData.observe(this, Observer { result ->
            run {
                updateConfirmButton(result)
            }
        })
        securityViewModel.verifyCodeSendLiveData.observe(this, Observer { sendState ->
            run {
                handleVerifyState(sendState)
            }
        })
        securityViewModel.securityPwdSwitchChangeLiveData.observe(this, Observer { result ->
            run {
                // Only a successful switch change closes the screen; failures leave it open so the
                // user can retry.
                if (result.isSuccess) {
                    this@CloseSecurityPwdByEmailFragment.finish()
                }
            }
        })
        sendVerifyCode()
    }

    /**
     * 关闭安全密码情况下发送验证码
     */
    private fun sendVerifyCode() {
        closeInput()

        securityViewModel.sendVerifyCode(requireActivity(), StringFog.decrypt(""), StringFog.decrypt(""))
    }

    // State 2 shows the sent toast and starts the countdown, and state 5 starts the countdown with
    // no toast. Every other state leaves the field unchanged.
    private fun handleVerifyState(state: Int) {
        when(state) {
            2 -> {
                ToastUtil.showToastLong(requireActivity(), getStringById(R.string.sdk_verification_code_has_been_sent_message))
                llEmailVerifyCode?.start()
            }
            5 -> {
                llEmailVerifyCode?.start()
            }
        }
    }

    private fun updateConfirmButton(result: SecurityClosePasswordByEmailResult) {
        // isStart is checked first, so a result that is neither started nor completed leaves the
        // button as it is.
        if (result.isStart) {
            btnConfirm?.start()
        } else if (result.isCompleted) {
            btnConfirm?.stop()
        }
    }

    private fun submitVerifyCode() {
        closeInput()
        // The code may be null if the field view is absent; it is passed to the view model
        // unchanged.
        val verifyCode = llEmailVerifyCode?.getVerifyCode()
        securityViewModel.closeSecurityPwdByEmail(
            requireActivity(),
            StringFog.decrypt(""),
            verifyCode
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
