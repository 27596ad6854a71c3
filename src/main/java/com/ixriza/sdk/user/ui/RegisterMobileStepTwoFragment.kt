/*
 * Second step of mobile registration: the area code, number, region code and verification code all
 * come from the fragment arguments, so this screen only asks for a password. inflateStub picks the
 * layout, wires the password field, and sends all five values to mobileViewModel when the user
 * taps register. The fragment observes mobileOperationResultLiveData and maps each result to the
 * button's start or stop state.
 */
package com.ixriza.sdk.user.ui

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

class RegisterMobileStepTwoFragment : BaseRegisterFragment() {
    private val mobileNumberDelegate = lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val mobileNumber: String by mobileNumberDelegate

    private val areaCodeDelegate = lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val areaCode: String by areaCodeDelegate

    private val regionCodeDelegate = lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val regionCode: String by regionCodeDelegate

    /**
     * The verification code is taken from the arguments; no code is entered on this screen.
     */
    private val verifyCodeDelegate = lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val verifyCode: String by verifyCodeDelegate

    override fun inflateStub() {
        // The layout resource must be set before inflate, since a ViewStub inflates whatever
        // layout it holds at that moment.
        vsStepTwo?.setLayoutResource(R.layout.uc_register_mobile_step_two_view)
        vsStepTwo?.inflate()
        view?.findViewById<EmailPasswordView>(R.id.llPwd)?.setDefaultVisible(true)
        view?.findViewById<EmailPasswordView>(R.id.llPwd)
            ?.setImeActionDoneAndRelatedButton(view?.findViewById<SendButton>(R.id.btnReg))
        view?.findViewById<EmailPasswordView>(R.id.llPwd)
            ?.setEditTextFocusChangeListener(onEditTextFocusChangeListener)

        view?.findViewById<SendButton>(R.id.btnReg)?.isEnabled = false
        view?.findViewById<SendButton>(R.id.btnReg)
            ?.addRelatedEditText(view?.findViewById<EmailPasswordView>(R.id.llPwd)?.getEditText())

        view?.findViewById<SendButton>(R.id.btnReg)?.setOnClickListener {
            closeInput()
            mobileViewModel.registerMobile(
                requireActivity(),
                areaCode,
                mobileNumber,
                regionCode,
                view?.findViewById<EmailPasswordView>(R.id.llPwd)?.getPassword(),
                verifyCode
            )
        }

        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack()

            finish()
        }

        // The fragment itself, not its view lifecycle, is the owner, so the observer stays
        // registered until the fragment is destroyed.
        mobileViewModel.mobileOperationResultLiveData.observe(this, operationObserver)
    }


    /**
     * This is initialised during construction, so it already exists when inflateStub registers it,
     * and the same instance is reused on each registration.
     */
    private val operationObserver = Observer<Int> {
        dispatchResult(it)
    }

    /**
     * Result 1 calls start on the register button; 2 and any other value call stop.
     */
    private fun dispatchResult(result: Int) {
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

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
