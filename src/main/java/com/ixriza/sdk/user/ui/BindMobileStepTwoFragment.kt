/*
 * Second step of binding by mobile: it reads the number, area code, verification code and region
 * code from the fragment arguments, collects a password, and calls mobileViewModel.bindEmail. The
 * bind button starts disabled and is linked to the password field. Its loading state follows the
 * view model's operation-result LiveData. Back shows the previous back-stack entry and finishes
 * this page.
 */
package com.ixriza.sdk.user.ui

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

class BindMobileStepTwoFragment : BaseEmailFragment() {

    /**
     * Each argument falls back to an empty string when missing, so bindEmail never receives null
     * from them.
     */
    private val mobileNumber by lazy { arguments?.getString(StringFog.decrypt("")) ?: "" }
    private val areaCode by lazy { arguments?.getString(StringFog.decrypt("")) ?: "" }
    private val verifyCode by lazy { arguments?.getString(StringFog.decrypt("")) ?: "" }
    private val regionCode by lazy { arguments?.getString(StringFog.decrypt("")) ?: "" }

    override fun layoutId(): Int = R.layout.uc_bind_mobile_step_two_view

    override fun setup() {
        super.setup()
        setTitle(getStringById(R.string.sdk_bind_account_for_email_title))

        // The previous back-stack entry is shown before this page finishes.
        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack()
            finish()
        }

        view?.findViewById<EmailPasswordView>(R.id.llPwd)?.setDefaultVisible(true)
        // The keyboard's done action on the password field is tied to the bind button.
        view?.findViewById<BaseInputView>(R.id.llPwd)?.setImeActionDoneAndRelatedButton(view?.findViewById<SendButton>(
            R.id.btnBind))

        view?.findViewById<SendButton>(R.id.btnBind)?.isEnabled = false
        view?.findViewById<SendButton>(R.id.btnBind)?.addRelatedEditText(view?.findViewById<EmailPasswordView>(
            R.id.llPwd)?.getEditText())
        view?.findViewById<SendButton>(R.id.btnBind)?.setOnClickListener {
            // The keyboard closes before the request; if the password view is not found, an empty
            // password is sent.
            closeInput()
            mobileViewModel.bindEmail(requireActivity(), areaCode, mobileNumber, regionCode,
                view?.findViewById<EmailPasswordView>(R.id.llPwd)?.getPassword() ?: "",
                verifyCode
            )
        }
        // Observed with the fragment as lifecycle owner, so updates stop once the fragment is
        // destroyed.
        mobileViewModel.mobileOperationResultLiveData.observe(this, loadingObserver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A property initialised when the fragment is constructed, so it already exists when setup
     * registers it, even though it is declared later in the file.
     */
    private val loadingObserver = Observer<Int> {
        updateSendButton(it)
    }

    // 1 starts the button's loading state, any other value stops it
    private fun updateSendButton(loadingStatus: Int) {
        if (loadingStatus != 1) {
            view?.findViewById<SendButton>(R.id.btnBind)?.stop()
        } else {
            view?.findViewById<SendButton>(R.id.btnBind)?.start()
        }
    }
}
