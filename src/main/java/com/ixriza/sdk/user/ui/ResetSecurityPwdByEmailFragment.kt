/*
 * Drives a screen for resetting the security password through an email verification code. setup
 * wires the views once: it fills the email field from the current account and locks it, chains the
 * fields for keyboard navigation, and observes two LiveData streams from securityViewModel.
 * sendVerifyCode and submitReset only call into the view model. The UI reacts afterwards through
 * updateCodeState and updateSubmitState, which look their views up again on each call. When an
 * email is known, a code request is sent as soon as setup runs.
 */
package com.ixriza.sdk.user.ui

import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.SecurityResetPasswordResult
import com.ixriza.sdk.user.base.util.EditTextUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

class ResetSecurityPwdByEmailFragment : BaseEmailFragment() {

    private var argument:String? = null

    /**
     * Reads the new password and the typed code from their views and passes them to the view
     * model. Either may be null if the view is gone, and no validation happens in this method.
     */
    private fun submitReset() {
        closeInput()
        val newPwdView = view?.findViewById<EmailPasswordView>(R.id.llNewPwd)
        val newPassword = newPwdView?.getPassword()
        val verifyCodeView = view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)
        val code = verifyCodeView?.getVerifyCode()
        securityViewModel.resetSecurityPwd(requireActivity(), StringFog.decrypt(""), newPassword, code)
    }

    /**
     * Only the first true flag is handled, in the order start, completed, success. A result with
     * both isCompleted and isSuccess set stops the button without navigating back. On success it
     * reuses the back button's click handler, so leaving follows the same path as a manual back
     * press.
     */
    private fun updateSubmitState(res: SecurityResetPasswordResult) {
        when {
            res.isStart -> {
                val confirmBtn = view?.findViewById<SendButton>(R.id.btnConfirm)
                confirmBtn?.start()
            }
            res.isCompleted -> {
                val confirmBtn = view?.findViewById<SendButton>(R.id.btnConfirm)
                confirmBtn?.stop()
            }
            res.isSuccess -> {
                val ivBack = view?.findViewById<ImageView>(R.id.ivBack)
                ivBack?.performClick()
            }
        }
    }

    /**
     * Any state other than 2 or 5 is ignored. Both call start() on the code view. State 2 also
     * shows the sent message and moves focus to the new-password field through
     * requestFocusNotEmpty.
     */
    private fun updateCodeState(state: Int) {
        when (state) {
            2 -> {
                ToastUtil.showToastLong(requireActivity(),getStringById(R.string.sdk_verification_code_has_been_sent_message))
                val frag = view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)
                frag?.start()
                val frag2 = view?.findViewById<EmailPasswordView>(R.id.llNewPwd)
                EditTextUtil.requestFocusNotEmpty(frag2?.getEditText())
            }
            5 -> {
                val frag = view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)
                frag?.start()
            }
        }
    }

    private fun sendVerifyCode() {
        closeInput()
        securityViewModel.sendVerifyCode(requireActivity(), StringFog.decrypt(""), StringFog.decrypt(""))
    }

    /**
     * Resolved once, on first access: the fragment's accountInfo if set, otherwise the account
     * stored by AccountManager. Later changes to either source are not seen.
     */
    private val userInfo: AccountInfo? by lazy {
        accountInfo ?: AccountManager.getInstance().accountFromSp
    }

    override fun layoutId(): Int = R.layout.uc_security_pwd_reset_by_email_fragment

    override fun setup() {
        setTitle(getStringById(R.string.sdk_uc_reset_security_password_title))
        val ivBack = view?.findViewById<ImageView>(R.id.ivBack)
        // Returns to the previous back-stack entry, then calls finish. updateSubmitState triggers
        // this same handler on success.
        ivBack?.setOnClickListener {
            showPreviousFromBackStack()
            finish()
        }
        if (isLandscape()) hideTitle()

        argument = arguments?.getString(StringFog.decrypt(""))
        if (isRtl) {
            val tvHint = view?.findViewById<TextView>(R.id.tvHint)
            tvHint?.gravity = Gravity.RIGHT
        }

        val userInfo = userInfo
        // A missing account or name gives an empty email. The field is then left blank and the
        // automatic code request at the end of setup is skipped.
        val email = userInfo?.name ?: ""

        val emailView = view?.findViewById<EmailInputView>(R.id.llEmail)
        // The email comes from the account and cannot be edited on this screen.
        emailView?.setCanEditable(false)
        val expandEmailView = view?.findViewById<EmailInputView>(R.id.llEmail)
        expandEmailView?.toggleExpand(false)
        val hintEmailView = view?.findViewById<EmailInputView>(R.id.llEmail)
        hintEmailView?.getEditText()?.setHint(getStringById(R.string.sdk_uc_email_inputbox))
        val filledEmailView = view?.findViewById<EmailInputView>(R.id.llEmail)
        filledEmailView?.setEmail(email)
        val autoFillEmailView = view?.findViewById<EmailInputView>(R.id.llEmail)
        EditTextUtil.setAutoFill(autoFillEmailView?.getEditText(), 2)
        val newPwdView = view?.findViewById<EmailPasswordView>(R.id.llNewPwd)
        newPwdView?.setTextHint(getStringById(R.string.sdk_modify_security_pwd_new_inputbox))
        newPwdView?.setDefaultVisible(true)
        newPwdView?.setNextFocusEditText(view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getEditText())
        // The three inputs share the focus listener, and each is linked to the confirm button
        // through addRelatedEditText. Only the code field gets the Done action tied to that
        // button; the others move on to the next field.
        val editViews = listOf<BaseInputView?>(
                view?.findViewById<EmailInputView>(R.id.llEmail),
                view?.findViewById<EmailPasswordView>(R.id.llNewPwd),
                view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)
        )
        editViews.filterNotNull().forEach {
            it.setEditTextFocusChangeListener(onEditTextFocusChangeListener)
            if (it === view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)) {
                it.setImeActionDoneAndRelatedButton(view?.findViewById<SendButton>(R.id.btnConfirm))
            } else {
                it.setImeActionNext()
            }
            val confirmBtn = view?.findViewById<SendButton>(R.id.btnConfirm)
            confirmBtn?.addRelatedEditText(it.getEditText())
        }

        val sendButton = view?.findViewById<SendButton>(R.id.btnConfirm)
        sendButton?.isEnabled = false
        sendButton?.setOnClickListener {
            submitReset()
        }

        val emailVerifyCodeView = view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)
        emailVerifyCodeView?.setSendVerifyAction {
            sendVerifyCode()
        }
        // Both observers use the fragment itself, not its view, as the lifecycle owner.
        securityViewModel.verifyCodeSendLiveData.observe(this, Observer { state: Int ->
            updateCodeState(state)
        })
        securityViewModel.securityPwdResetLiveData.observe(this, Observer { result: SecurityResetPasswordResult ->
            updateSubmitState(result)
        })

        // A code is requested automatically only when an account email is known. Otherwise the
        // user must trigger the send action on the code view.
        if (!TextUtils.isEmpty(email)) {
            sendVerifyCode()
        }
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
