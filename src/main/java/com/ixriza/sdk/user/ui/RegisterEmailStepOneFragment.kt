/*
 * Runs the first step of email registration: it collects an email, has the activity-scoped
 * EmailViewModel check it, and opens the next step when the address is not yet registered.
 * Pressing btnNext hides the keyboard, checks privacy acceptance in the parent fragment, then
 * calls checkIdentifyId. Replies come back through emailCheckLiveData and
 * emailOperationResultLiveData, which toggle the buttons and then route onward or show a toast.
 * Views are looked up again in each handler, so a handler does nothing once the view is gone.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.IdentifyIdCheckResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.PrivacyAgreementAcceptView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.base.widget.UCNormalIconButton
import com.ixriza.sdk.user.viewmodels.EmailViewModel

class RegisterEmailStepOneFragment : BaseFragment() {
    /**
     * Scoped to the activity so that this fragment and its siblings share one EmailViewModel and
     * its LiveData.
     */
    private val emailViewModelLazy: Lazy<EmailViewModel> = viewModels({ requireActivity() })

    /**
     * Read once, on first access; it is false when there are no arguments or the key is absent.
     */
    private val canChangeLazy: Lazy<Boolean> = lazy {
        arguments?.getBoolean(
            StringFog.decrypt(""),
            false
        ) ?: false
    }

    override fun layoutId(): Int = R.layout.uc_register_step_one_view

    override fun setup() {
        // The field starts collapsed, and its IME done action is tied to btnNext.
        view?.findViewById<EmailInputView>(R.id.llEmail)?.apply {
            toggleExpand(false)
            getEditText()?.hint = getStringById(R.string.sdk_uc_email_inputbox)
            setImeActionDoneAndRelatedButton(this@RegisterEmailStepOneFragment.view?.findViewById(R.id.btnNext))
        }
        view?.findViewById<SendButton>(R.id.btnNext)?.apply {
            // Starts disabled and is linked to the email EditText through addRelatedEditText.
            isEnabled = false
            addRelatedEditText(this@RegisterEmailStepOneFragment.view?.findViewById<EmailInputView>(R.id.llEmail)?.getEditText())
            setOnClickListener {
                closeInput()
                val parent = this@RegisterEmailStepOneFragment.parentFragment
                if (parent is RegisterStepOneFragment) {
                    val privacyAgreement =
                        parent.view?.findViewById<PrivacyAgreementAcceptView>(R.id.privacyTermsLy)
                    // The click is blocked only when the parent is a RegisterStepOneFragment whose
                    // privacy view exists and is not accepted; in every other case the check goes
                    // ahead.
                    if (privacyAgreement != null && !privacyAgreement.isAcceptPrivacyTerms()) {
                        return@setOnClickListener
                    }
                }
                // The email may be null here if the input view is not found; it is passed on
                // unchanged.
                emailViewModel.checkIdentifyId(
                    requireActivity(),
                    this@RegisterEmailStepOneFragment.view?.findViewById<EmailInputView>(R.id.llEmail)?.getEmail()
                )
            }
        }
        view?.findViewById<UCNormalIconButton>(R.id.btnMobile)?.apply {
            // The switch to mobile is shown only when the arguments allow it and the screen is in
            // portrait.
            visibility = if (canChange() && !isLandscape()) View.VISIBLE else View.GONE
            setOnClickListener {
                closeInput()
                // The page switch is signalled through the shared view model rather than done
                // here.
                emailViewModel.emailMobilePageChangeLiveData.postValue(2)
            }
        }

        // The fragment itself is the lifecycle owner for both observers.
        emailViewModel.emailCheckLiveData.observe(this) {
            onEmailCheckResult(it)
        }
        emailViewModel.emailOperationResultLiveData.observe(this, operationResultObserver)

        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack()
            finish()
        }
    }

    private val emailViewModel: EmailViewModel
        get() = emailViewModelLazy.value

    private fun canChange(): Boolean = canChangeLazy.value


    private val operationResultObserver: Observer<Int> =
        Observer<Int> { onEmailOperationResult(it) }


    /**
     * A result of 1 puts the buttons into a busy state, with the mobile switch disabled and the
     * send button started. Any other value restores both buttons.
     */
    private fun onEmailOperationResult(result: Int) {
        when (result) {
            1 -> {
                view?.findViewById<UCNormalIconButton>(R.id.btnMobile)?.isEnabled = false
                view?.findViewById<SendButton>(R.id.btnNext)?.start()
            }
            else -> {
                // restore button state
                view?.findViewById<UCNormalIconButton>(R.id.btnMobile)?.isEnabled = true
                view?.findViewById<SendButton>(R.id.btnNext)?.stop()
            }
        }
    }

    /**
     * When passportcreated is true, only a long toast is shown and the page stays. Otherwise the
     * next route opens with the email, validflag and a fixed true flag.
     */
    private fun onEmailCheckResult(emailCheckResult: IdentifyIdCheckResult) {
        // restore button state
        view?.findViewById<UCNormalIconButton>(R.id.btnMobile)?.isEnabled = true
        if (emailCheckResult.passportcreated) {
            ToastUtil.showToast(
                activity,
                getString(R.string.sdk_uc_hint_reg_email_registered),
                Toast.LENGTH_LONG
            )
        } else {
            // 横屏下，跳转至邮箱步骤二时，隐藏当前步骤一
            if (isLandscape()) {
                // Hides the parent when there is one, so the whole step-one container disappears;
                // otherwise it hides this fragment.
                this.parentFragment?.let {
                    it.hide()
                } ?: hide()
            }
            RouteUtil.open(
                requireActivity(), StringFog.decrypt(""), Bundle().apply {
                    // The email is read from the field again at this point, so it reflects the
                    // field's current text.
                    putString(StringFog.decrypt(""), view?.findViewById<EmailInputView>(R.id.llEmail)?.getEmail())
                    putBoolean(StringFog.decrypt(""), emailCheckResult.validflag)
                    putBoolean(StringFog.decrypt(""), true)
                }
            )
        }
    }
}
