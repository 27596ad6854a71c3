/*
 * Fragment that lets the user confirm an email address: setup fills the input with an argument or
 * the account name, and a click on btnNext passes the typed address to emailViewModel.verifyEmail.
 * Stage codes given to onEmailOperationResult drive the screen: stage 1 starts the send button,
 * stage 2 shows a hint dialog whose callback marks verification done and closes, and any other
 * stage stops the button.
 */
package com.ixriza.sdk.user.ui

import account.settings.ui.CommonHintDialog
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.SendButton

/**
 * 验证邮箱
 */
class VerifyEmailFragment : BaseEmailFragment() {
    override fun layoutId(): Int {
        return R.layout.uc_verify_email_fragment
    }

    override fun onEmailOperationResult(stage: Int) {
        when (stage) {
            1 -> {
                view?.findViewById<SendButton>(R.id.btnNext)?.start()
            }
            2 -> {
                if (isLandscape()) hide()
                CommonHintDialog.launcher.show(
                    getStringById(R.string.sdk_email_confirmation_link_sent_tooltip),
                    true,
                    requireActivity(),
                    null
                ) {
                    // Runs inside the dialog's trailing lambda, so the verified flag is set and
                    // the screen finishes only after the dialog invokes that callback.
                    emailViewModel.emailVerifyLiveData.value = true
                    finish()
                }
            }
            else -> {
                // Every stage other than 1 and 2 ends in stop() on the send button.
                view?.findViewById<SendButton>(R.id.btnNext)?.stop()
            }
        }
    }

    override fun setup() {
        super.setup()
        setTitle(getStringById(R.string.sdk_email_verification_title))

        // Falls back from the argument to the account name and then to an empty string, so
        // setEmail always receives a non-null value.
        val defaultEmail = arguments?.getString(StringFog.decrypt("")) ?: accountInfo?.name ?: ""

        view?.findViewById<EmailInputView>(R.id.llEmail)?.toggleExpand(false)
        view?.findViewById<EmailInputView>(R.id.llEmail)?.getEditText()?.setHint(getStringById(R.string.sdk_uc_email_inputbox))
        view?.findViewById<EmailInputView>(R.id.llEmail)?.setEmail(defaultEmail)
        // Ties the keyboard's done action to btnNext.
        view?.findViewById<EmailInputView>(R.id.llEmail)?.setImeActionDoneAndRelatedButton(view?.findViewById<SendButton>(R.id.btnNext))

        view?.findViewById<SendButton>(R.id.btnNext)?.setOnClickListener {
            closeInput()
            // getEmail() can be null when the view is gone; it is passed to verifyEmail unchanged.
            emailViewModel.verifyEmail(requireActivity(), view?.findViewById<EmailInputView>(R.id.llEmail)?.getEmail())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
