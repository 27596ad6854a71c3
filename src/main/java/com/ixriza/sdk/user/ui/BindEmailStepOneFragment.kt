/*
 * Collects an email address, asks an activity-scoped EmailViewModel to check it, and routes to a
 * next page whose bundle flags depend on the check result. setup wires the views and registers
 * three observers: the check result drives the routing decision, the operation result toggles the
 * button progress state, and a true bind result finishes the page. Because the view model is
 * shared with the host activity, the page-change value posted here reaches observers outside this
 * fragment.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.IdentifyIdCheckResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.viewmodels.EmailViewModel
import kotlinx.android.synthetic.main.uc_bind_step_one_view.*

class BindEmailStepOneFragment : BaseFragment() {

    // Scoped to the host activity, so every fragment in that activity shares the same LiveData
    // instances.
    private val emailViewModel: EmailViewModel by viewModels({ requireActivity() })
    // Read once on first access; missing arguments or a missing key yield false.
    private val canChange: Boolean by lazy {
        arguments?.getBoolean(StringFog.decrypt(""), false) ?: false
    }

    override fun layoutId(): Int {
        return R.layout.uc_bind_step_one_view
    }

    override fun setup() {
        llEmail?.toggleExpand(false)
        llEmail?.getEditText()?.setHint(getStringById(R.string.sdk_uc_email_inputbox))
        llEmail?.setImeActionDoneAndRelatedButton(btnNext)
        // Starts disabled; the next line links the button to the email input.
        btnNext?.isEnabled = false
        btnNext?.addRelatedEditText(llEmail?.getEditText())
        btnNext.setOnClickListener {
            closeInput()
            emailViewModel.checkIdentifyId(requireActivity(), llEmail.getEmail())
        }

        // The switch-to-mobile button is shown only when canChange is true.
        btnMobile?.visibility = if (canChange) View.VISIBLE else View.GONE
        btnMobile?.setOnClickListener {
            closeInput()
            emailViewModel.emailMobilePageChangeLiveData.postValue(2)
        }

        // Observers use the fragment itself as lifecycle owner.
        emailViewModel.emailCheckLiveData.observe(this, Observer {
            onEmailCheckResult(it)
        })
        emailViewModel.emailOperationResultLiveData.observe(this, operationObserver)
        emailViewModel.emailBindLiveData.observe(this, finishObserver)
    }

    // With passportcreated true, a missing or guest account gets a "registered" toast if
    // projectExisted, otherwise the next page with validflag forced false and emailUnExisted true.
    // A logged-in non-guest account gets a "used" toast. With passportcreated false, needSms is
    // false only when validflag and bindflag are both true.
    private fun onEmailCheckResult(emailCheckResult: IdentifyIdCheckResult) {
        btnMobile?.isEnabled = true
        if (emailCheckResult.passportcreated) {
            val acc = AccountManager.getInstance().loginedAccount
            if (acc == null || acc.isGuest) {
                if (emailCheckResult.projectExisted) {
                    ToastUtil.showToast(
                        activity,
                        getString(R.string.sdk_uc_hint_reg_email_registered),
                        Toast.LENGTH_LONG
                    )
                } else {
                    // Mutates the result so the validflag written into the bundle is false.
                    emailCheckResult.validflag = false
                    openNextPage(emailCheckResult, emailUnExisted = true)
                }
            } else {
                ToastUtil.showToast(
                    activity,
                    getString(R.string.sdk_email_has_been_used_message),
                    Toast.LENGTH_LONG
                )
            }
        } else {
            if (emailCheckResult.validflag) {
                if (emailCheckResult.bindflag) {
                    openNextPage(emailCheckResult, false)
                } else {
                    openNextPage(emailCheckResult)
                }
            } else {
                openNextPage(emailCheckResult)
            }
        }
    }

    // A value of 1 locks the mobile button and starts btnNext; any other value reverses both.
    private fun onEmailOperationResult(result: Int) {
        if (result == 1) {
            btnMobile?.isEnabled = false
            btnNext?.start()
        } else {
            btnMobile?.isEnabled = true
            btnNext?.stop()
        }
    }

    private fun openNextPage(
        checkIdentifyIdResult: IdentifyIdCheckResult,
        needSms: Boolean = true,
        emailUnExisted: Boolean = false
    ) {
        closeInput()
        // In landscape, hides the parent fragment if there is one, otherwise this fragment.
        if (isLandscape()) {
            if (parentFragment == null) {
                hide()
            } else {
                parentFragment!!.hide()
            }
        }

        // The bundle carries the email, validflag, needSms and emailUnExisted, each under a key
        // produced by StringFog.decrypt.
        val bundle = Bundle()
        bundle.putString(
            StringFog.decrypt(""),
            llEmail?.getEmail()
        )
        bundle.putBoolean(StringFog.decrypt(""), checkIdentifyIdResult.validflag)
        bundle.putBoolean(StringFog.decrypt(""), needSms)
        bundle.putBoolean(StringFog.decrypt(""), emailUnExisted)
        RouteUtil.open(requireActivity(), StringFog.decrypt(""), bundle)
    }

    private val operationObserver = Observer<Int> {
        onEmailOperationResult(it)
    }

    // Only true finishes; false is ignored.
    private val finishObserver = Observer<Boolean> {
        if (it) {
            finish()
        }
    }

}
