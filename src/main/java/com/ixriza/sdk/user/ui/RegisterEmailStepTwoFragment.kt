/*
 * Second step of email registration: it reads the email and a verification flag from the fragment
 * arguments, then builds the password form when inflateStub runs. When the flag is set, it also
 * shows a code input and asks emailViewModel for a code at once. The register button sends the
 * email, password and code to emailViewModel. The results come back through onEmailOperationResult
 * and onVerifyCodeSent, which drive the button and the code countdown.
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

class RegisterEmailStepTwoFragment : BaseRegisterFragment() {
    /**
     * The lazy delegate reads the arguments on first access, after the fragment has been given its
     * arguments, and falls back to empty when they or the key are missing.
     */
    private val emailDelegate = lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val email: String by emailDelegate

    /**
     * Missing arguments give false, which selects the branch without a verification code.
     */
    private val needVerifyDelegate = lazy {
        arguments?.getBoolean(StringFog.decrypt("")) ?: false
    }
    private val needVerify: Boolean by needVerifyDelegate

    override fun inflateStub() {
        vsStepTwo?.inflate()
        view?.findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setDefaultVisible(true)
        view?.findViewById<EmailPasswordView>(R.id.llEmailPwd)
            ?.setEditTextFocusChangeListener(onEditTextFocusChangeListener)

        // The button starts disabled and is tied to the password edit text; in the code branch the
        // code edit text is added too.
        view?.findViewById<SendButton>(R.id.btnReg)?.isEnabled = false
        view?.findViewById<SendButton>(R.id.btnReg)
            ?.addRelatedEditText(view?.findViewById<EmailPasswordView>(R.id.llEmailPwd)?.getEditText())

        // A verification code is required: show the code input and send the code right away
        if (needVerify) {
            // With a code field below, the keyboard action moves focus to it instead of
            // submitting.
            view?.findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setImeActionNext()
            view?.findViewById<EmailPasswordView>(R.id.llEmailPwd)
                ?.setNextFocusEditText(view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getEditText())
            view?.findViewById<TextView>(R.id.tvCodeHint)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tvCodeHint)
                ?.setText(getStringById(R.string.sdk_verification_code_will_be_sent_tooltip))

            view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.visibility = View.VISIBLE
            // The resend action below requests the code quietly again, using the same email.
            view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.countDownSec = 60
            view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)
                ?.setSendVerifyAction {
                    emailViewModel.sendEmailVerifyCodeQuiet(requireActivity(), email)
                }
            view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)
                ?.setEditTextFocusChangeListener(onEditTextFocusChangeListener)
            view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)
                ?.setImeActionDoneAndRelatedButton(view?.findViewById<SendButton>(R.id.btnReg))

            // This first request is made as soon as the stub is inflated, without waiting for a
            // tap.
            emailViewModel.sendEmailVerifyCodeQuiet(requireActivity(), email)
            view?.findViewById<SendButton>(R.id.btnReg)
                ?.addRelatedEditText(view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getEditText())
        } else {
            // The code view is only hidden, so the click handler still reads getVerifyCode from it
            // and passes that value.
            view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.visibility = View.GONE
            view?.findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setImeActionDoneAndRelatedButton(
                view?.findViewById<SendButton>(
                    R.id.btnReg
                )
            )
        }

        view?.findViewById<TextView>(R.id.tvEmail)?.text = email

        view?.findViewById<SendButton>(R.id.btnReg)?.setOnClickListener {
            closeInput()
            // Password and code are read at click time and are null if their view cannot be found.
            emailViewModel.registerWithEmail(
                requireActivity(),
                email,
                view?.findViewById<EmailPasswordView>(R.id.llEmailPwd)?.getPassword(),
                view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getVerifyCode()
            )
        }

        // Back shows the previous entry from the back stack, then finishes.
        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack()

            finish()
        }
    }

    /**
     * Result 1 calls start on the register button; 2 and every other value call stop.
     */
    override fun onEmailOperationResult(result: Int) {
        when (result) {
            1 -> {
                view?.findViewById<SendButton>(R.id.btnReg)?.start()
            }
            2 -> {
                view?.findViewById<SendButton>(R.id.btnReg)?.stop()
            }
            else -> {
                view?.findViewById<SendButton>(R.id.btnReg)?.stop()
            }
        }
    }

    /**
     * Result 5 starts the code countdown without a toast; 2 shows the sent message and starts it;
     * any other value changes nothing.
     */
    override fun onVerifyCodeSent(result: Int) {
        when (result) {
            5 -> {
                view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()
            }
            2 -> {
                ToastUtil.showToastShort(
                    context,
                    R.string.sdk_verification_code_has_been_sent_message
                )
                view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
