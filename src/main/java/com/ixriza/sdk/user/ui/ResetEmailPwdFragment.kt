/*
 * Runs a password-reset screen that collects an email, an emailed verification code and a new
 * password. setup reads the fragment arguments to decide whether the email can be edited and what
 * to prefill, wires the input views to the confirm SendButton, and subscribes to two LiveData
 * streams on emailViewModel. sendVerifyCode and submitResetPassword read the current field values
 * and pass them to emailViewModel. The observers then route the results into handleVerifyCodeState
 * and handleResetState, which drive the buttons, toasts and navigation. sourceFlag is set in setup
 * and read later by handleResetState to pick where a successful reset leads.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.util.EditTextUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.util.showResetPasswordDialog
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

class ResetEmailPwdFragment : BaseEmailFragment() {
    private var sourceFlag: String? = null
    /**
     * Evaluated once, on first access, which setup triggers only when the username argument is
     * missing or numeric; falls back to the account stored by AccountManager when accountInfo is
     * null.
     */
    private val userInfo = lazy {
        accountInfo ?: AccountManager.getInstance().getAccountFromSp()
    }

    /**
     * Closes the keyboard before reading the fields. Password and code can be null if their views
     * are absent, while the email is trimmed and defaults to ""; the view model receives them as
     * they are.
     */
    private fun submitResetPassword() {
        closeInput()
        val newPassword: String? = view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.getPassword()
        val verifyCode: String?  = view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getVerifyCode()
        val email = view?.findViewById<EditText>(R.id.etEmail)?.text?.let {
            it.toString().trim()
        } ?: ""

        emailViewModel.resetEmailPassword(requireActivity(), email, verifyCode, newPassword)
    }

    private fun handleResetState(result: PassportResetPasswordResult) {
        when {
            // Conditions are tested in order and only the first true flag acts, so a result with
            // isStart set never reaches the success branch.
            result.isStart -> view?.findViewById<SendButton>(R.id.btnConfirm)?.start()
            result.isCompleted -> view?.findViewById<SendButton>(R.id.btnConfirm)?.stop()
            result.isSuccess -> {
                // When sourceFlag matches the decrypted constant, the screen routes on through
                // RouteUtil with the trimmed email in the bundle. Otherwise it clicks ivBack,
                // which reuses setup's back handler: showPreviousFromBackStack, then finish.
                if (TextUtils.equals(sourceFlag, StringFog.decrypt(""))) {
                    val email = view?.findViewById<EditText>(R.id.etEmail)?.text?.let {
                        it.toString().trim()
                    } ?: ""
                    val bundle = Bundle()
                    bundle.putString(StringFog.decrypt(""), email)
                    bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
                    RouteUtil.open(requireActivity(), StringFog.decrypt(""), bundle, false)
                } else {
                    view?.findViewById<ImageView>(R.id.ivBack)?.performClick()
                }
            }
        }
    }

    /**
     * Called by the verify-code view's send action, and once automatically at the end of setup
     * when the email is locked and non-empty.
     */
    private fun sendVerifyCode() {
        closeInput()
        val target = view?.findViewById<EditText>(R.id.etEmail)?.text?.let {
            it.toString().trim()
        } ?: ""
        emailViewModel.sendEmailVerifyCodeWithResult(requireActivity(), target)
    }

    // Reacts to the verification-code state codes emitted by the view model
    private fun handleVerifyCodeState(state: Int) {
        // Codes 1 and 4 disable and re-enable the code view. Code 2 toasts, starts the code view
        // and passes the new-password field to EditTextUtil. Code 5 starts the code view without a
        // toast. Code 6 re-enables the view and shows the reset dialog, hiding the fragment first
        // in landscape. Any other value is ignored.
        when (state) {
            4 -> {
                view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setEnable(true)
            }
            2 -> {
                ToastUtil.showToastLong(requireActivity(),getStringById(R.string.sdk_verification_code_has_been_sent_message) )
                view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()

                EditTextUtil.requestFocusNotEmpty(view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.getEditText())
            }
            1 -> {
                view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setEnable(false)
            }

            6 -> {
                view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setEnable(true)

                if (isLandscape()) {
                    hide()
                }
                showResetPasswordDialog()
            }
            5 -> {
                view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()
            }
        }
    }
    override fun layoutId(): Int {
        return R.layout.uc_email_pwd_reset_fragment
    }

    override fun setup() {
        setTitle(getStringById(R.string.sdk_reset_password_title))
        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showPreviousFromBackStack()
                finish()
            }
        })


        if (isLandscape()) {
            hideTitle()
        }

        // Kept in a field because handleResetState reads it only after a successful reset.
        sourceFlag = arguments?.getString(StringFog.decrypt(""))

        var userName: String? = arguments?.getString(StringFog.decrypt(""))

        if (userName.isNullOrEmpty() || userName.toLongOrNull() != null) {
            userName = userInfo.value?.name ?: ""
        }

        // Defaults to true both when arguments are null and when the key is absent, so the field
        // is editable unless a caller explicitly locks it.
        val canModifyEmail = arguments?.getBoolean(StringFog.decrypt(""), true) ?: true

        val editTextEmail = view?.findViewById<EditText>(R.id.etEmail)

        editTextEmail?.isEnabled = canModifyEmail

        EditTextUtil.setAutoFill(view?.findViewById<EditText>(R.id.etEmail),2)

        // The button starts disabled. The edit texts registered with addRelatedEditText below are
        // handed to SendButton, whose own code governs when it becomes enabled.
        view?.findViewById<SendButton>(R.id.btnConfirm)?.isEnabled = false

        view?.findViewById<SendButton>(R.id.btnConfirm)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                submitResetPassword()
            }
        })


        view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setSendVerifyAction({ sendVerifyCode() })


        view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.setTextHint(getStringById(R.string.sdk_new_password_inputbox))
        view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.setDefaultVisible(true)

        // From the new-password field, "next" moves focus to the verification-code field.
        view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.setNextFocusEditText(view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getEditText())


        // listOfNotNull skips views missing from the layout. The code view gets a Done action tied
        // to the confirm button, while the password view gets Next, matching the focus chain set
        // above.
        for (inputView in listOfNotNull(view?.findViewById<EmailPasswordView>(R.id.llNewPwd), view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode))) {
            inputView.setEditTextFocusChangeListener(onEditTextFocusChangeListener)

            if (inputView == view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)) {
                inputView.setImeActionDoneAndRelatedButton(view?.findViewById<SendButton>(R.id.btnConfirm))
            } else {
                inputView.setImeActionNext()
            }
            view?.findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(inputView.getEditText())
        }

        // Each emitted value is handed to the matching handler, which makes these two observers
        // the only path from the view model back into the UI.
        emailViewModel.resetPasswordLiveData.observe(this, Observer { state -> handleResetState(state) })

        emailViewModel.emailSendVerifyCodeLiveData.observe(this, Observer { state -> handleVerifyCodeState(state) })


        // With a locked email, the field is shown as plain text: no background, no delete icon, no
        // hint, and the prefilled name.
        if (!canModifyEmail) {
            view?.findViewById<RelativeLayout>(R.id.rlEmail)?.background = null
            view?.findViewById<ImageView>(R.id.ivDelEmail)?.visibility = View.GONE
            editTextEmail?.setText(userName)
            editTextEmail?.hint = ""
        } else {
            // Only in the editable branch does the email field get a delete icon, an IME Next
            // action and content tracking by the confirm button.
            editTextEmail?.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_NEXT
            val textWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Keeps the delete icon in step with the content: visible only while the field has
                // text.
                override fun afterTextChanged(s: Editable?) {
                    if (TextUtils.isEmpty(s?.toString())) {
                        view?.findViewById<ImageView>(R.id.ivDelEmail)?.visibility = View.GONE
                    } else {
                        view?.findViewById<ImageView>(R.id.ivDelEmail)?.visibility = View.VISIBLE
                    }
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            }

            editTextEmail?.addTextChangedListener(textWatcher)
            editTextEmail?.onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    // Gaining focus with text moves the cursor to the end and shows the icon,
                    // while losing focus hides it. The shared listener is called as well, so this
                    // field behaves like the other inputs.
                    view?.findViewById<ImageView>(R.id.ivDelEmail)?.visibility = if (hasFocus) {
                        val text: String? = view?.findViewById<EditText>(R.id.etEmail)?.text?.toString()
                        if (!TextUtils.isEmpty(text)) {
                            editTextEmail?.setSelection(view?.findViewById<EditText>(R.id.etEmail)?.text?.length ?: 0)
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    } else {
                        View.GONE
                    }

                    onEditTextFocusChangeListener.onFocusChange(hasFocus)
                }
            }

            editTextEmail?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Next moves to the password field and consumes the event. Done clicks confirm
                    // only if it is enabled, but still returns false, so default handling goes on.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.getEditText()?.requestFocus()
                        return true
                    } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (view?.findViewById<SendButton>(R.id.btnConfirm)?.isEnabled ?: false) {
                            view?.findViewById<SendButton>(R.id.btnConfirm)?.performClick()
                        }
                    }
                    return false
                }
            })

            view?.findViewById<ImageView>(R.id.ivDelEmail)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    view?.findViewById<EditText>(R.id.etEmail)?.setText("")
                }
            })

            view?.findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(view?.findViewById<EditText>(R.id.etEmail))
            // Setting the text here fires afterTextChanged, which can show the icon. The next line
            // hides it again, so it only appears once the field gains focus.
            view?.findViewById<EditText>(R.id.etEmail)?.setText(userName)
            view?.findViewById<ImageView>(R.id.ivDelEmail)?.visibility = View.GONE
        }

        // Sends the code right away when the email is locked and non-empty, because the user
        // cannot change the address first.
        if (!canModifyEmail && !TextUtils.isEmpty(view?.findViewById<EditText>(R.id.etEmail)?.text?.let{it.toString().trim()} ?: "")) {
            sendVerifyCode()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
