/*
 * Second step of binding an email: it shows the email passed in the arguments and, according to
 * boolean arguments, a password field, a verification-code field, or both, then sends the bind
 * request through emailViewModel when the bind button is clicked. setup reads the arguments and
 * wires the views. The onEmailOperationResult and onVerifyCodeSent overrides take result codes and
 * start or stop the bind button and the code view.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

class BindEmailStepTwoFragment : BaseEmailFragment() {

    override fun layoutId(): Int = R.layout.uc_bind_step_two_view

    /**
     * A result of 1 starts the bind button, and any other value stops it.
     */
    override fun onEmailOperationResult(result: Int) {
        when(result) {
            1 -> {
                view?.findViewById<SendButton>(R.id.btnBind)?.start()
            }
            else -> {
                view?.findViewById<SendButton>(R.id.btnBind)?.stop()
            }
        }
    }

    /**
     * Only 2 and 5 start the code view, and 2 also shows a toast saying the code was sent. Any
     * other value does nothing.
     */
    override fun onVerifyCodeSent(result: Int) {
        when (result) {
            2 -> {
                ToastUtil.showToastShort(context, R.string.sdk_verification_code_has_been_sent_message)
                view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()
            }
            5 -> {
                view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()
            }
        }
    }

    override fun setup() {
        super.setup()
        setTitle(getStringById(R.string.sdk_bind_account_for_email_title))
        // Back first shows the previous entry from the back stack, then calls finish.
        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack()
            finish()
        }
        // Each argument is read under a key from StringFog.decrypt. If arguments are missing, the
        // defaults are an empty email, code off, password on and hint off.
        val email = arguments?.getString(StringFog.decrypt("")) ?: ""
        val isVerifyCodeEnabled = arguments?.getBoolean(StringFog.decrypt(""), false) ?: false
        val isPasswordEnabled = arguments?.getBoolean(StringFog.decrypt(""), true) ?: true
        val showPwdHint = arguments?.getBoolean(StringFog.decrypt(""), false) ?: false
        view?.findViewById<TextView>(R.id.tvEmail)?.text = email
        // The button starts disabled. The addRelatedEditText calls below link it to whichever
        // fields are shown.
        view?.findViewById<SendButton>(R.id.btnBind)?.isEnabled = false
        view?.findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setDefaultVisible(true)

        view?.findViewById<TextView>(R.id.tvBindPwdHint)?.visibility = if (showPwdHint) View.VISIBLE else View.GONE

        // With the password enabled, it calls checkPasswordAndBind with the password, the code and
        // showPwdHint. Otherwise it calls bindEmail with an empty password. A missing field gives
        // an empty string.
        view?.findViewById<SendButton>(R.id.btnBind)?.setOnClickListener {
            // The keyboard is closed before the request is sent.
            closeInput()
            if (isPasswordEnabled) {
                emailViewModel.checkPasswordAndBind(
                    requireActivity(),
                    email,
                    view?.findViewById<EmailPasswordView>(R.id.llEmailPwd)?.getPassword() ?: "",
                    view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getVerifyCode() ?: "",
                    showPwdHint
                )
            } else {
                emailViewModel.bindEmail(
                    requireActivity(),
                    email,
                    "",
                    view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getVerifyCode() ?: "")
            }
        }

        // Only an enabled password field is related to the button and gets the focus listener.
        // Otherwise it is hidden.
        if (isPasswordEnabled) {
            view?.findViewById<SendButton>(R.id.btnBind)?.addRelatedEditText(view?.findViewById<EmailPasswordView>(R.id.llEmailPwd)?.getEditText())
            view?.findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setEditTextFocusChangeListener(onEditTextFocusChangeListener)
        } else {
            view?.findViewById<EmailPasswordView>(R.id.llEmailPwd)?.visibility = View.GONE
        }

        // When code is enabled, the field is shown, related to the button and given a resend
        // action. A code is also sent right away, so every setup call sends one.
        if (isVerifyCodeEnabled) {
            view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.visibility = View.VISIBLE
            view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setEditTextFocusChangeListener(onEditTextFocusChangeListener)
            view?.findViewById<SendButton>(R.id.btnBind)?.addRelatedEditText(view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getEditText())
            view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setSendVerifyAction {
                emailViewModel.sendEmailVerifyCode(requireActivity(), email)
            }
            emailViewModel.sendEmailVerifyCode(requireActivity(), email)
        } else {
            view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.visibility = View.GONE
        }

        // With both fields, the password's IME action moves focus to the code field, and done on
        // the code field is tied to the bind button. With one field, that field's done is tied to
        // the button.
        if (isPasswordEnabled && isVerifyCodeEnabled) {
            view?.findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setImeActionNext()
            view?.findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setNextFocusEditText(view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getEditText())
            view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setImeActionDoneAndRelatedButton(view?.findViewById(R.id.btnBind))
        } else if (isPasswordEnabled) {
            view?.findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setImeActionDoneAndRelatedButton(view?.findViewById(R.id.btnBind))
        } else if (isVerifyCodeEnabled) {
            view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setImeActionDoneAndRelatedButton(view?.findViewById(R.id.btnBind))
        }
    }


    /**
     * This only delegates to super.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
