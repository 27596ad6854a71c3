/*
 * Lets the signed-in user reset their security password by confirming an SMS code sent to the
 * phone number stored on their account. setup fills a read-only area-code/mobile field from the
 * account, wires the new-password and code fields to the confirm button, and observes view-model
 * LiveData. Resolving the country, either the default or a lookup by region code, leads to
 * validateAndRequestReset, which asks for a code. Send-status events start the code countdown.
 * submitNewPassword sends the password and code, and the reset result drives the button spinner.
 * On success, the back handler pops the back stack, closes the country database and finishes the
 * screen.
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
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.SecurityResetPasswordResult
import com.ixriza.sdk.user.base.util.EditTextUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

internal class ResetSecurityPwdByMobileFragment : BaseUCFragment() {

    /**
     * These three fields are copied from userInfo in setup and are empty strings when the account
     * has no value.
     */
    private var areaCode: String = ""
    private var mobile: String = ""
    private var encryptMobile: String = ""

    /**
     * Set from the country picker, from the region-code search result, or from the default country
     * when the account has no area code.
     */
    private var selectedCountry: CountryMobileAreaCodeInfo? = null
    private var argumentString: String? = null

    /**
     * Resolved on first access, which happens in setup, and kept afterwards. It falls back to the
     * saved account and may still be null.
     */
    private val userInfo by lazy { accountInfo ?: AccountManager.getInstance().accountFromSp }

    override fun setup() {
        setTitle(getStringById(R.string.sdk_uc_reset_security_password_title))
        // The database is opened before any searchCountry call from loadRegion. Only the back
        // handler below closes it again.
        countryViewModel.openDb()
        val ivBack = view?.findViewById<ImageView>(R.id.ivBack)
        // Also triggered from code on a successful reset (see applyResetResult), so that path
        // closes the database as well.
        ivBack?.setOnClickListener {
            showPreviousFromBackStack()
            countryViewModel.closeDb()
            finish()
        }
        if (isLandscape()) {
            hideTitle()
        }
        argumentString = arguments?.getString(StringFog.decrypt(""))
        if (isRtl) {
            view?.findViewById<TextView>(R.id.tvHint)?.gravity = Gravity.RIGHT
        }
        // orEmpty turns a missing area code into "", which sends setup into the default-country
        // branch at the end.
        areaCode = userInfo?.areaCode.orEmpty()
        mobile = userInfo?.mobile.orEmpty()
        encryptMobile = userInfo?.encryptMobile.orEmpty()

        // The number can't be edited here. requestReset sends the code to the account's stored
        // number, not to whatever this field shows.
        view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setCanEditable(false)
        view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setBackground(null)
        view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setEditTextGravity(Gravity.CENTER_VERTICAL or Gravity.LEFT)
        view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setAreaCode(areaCode)
        view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setMobile(mobile)

        view?.findViewById<EmailPasswordView>(R.id.llNewPwd)
            ?.setTextHint(getStringById(R.string.sdk_modify_security_pwd_new_inputbox))
        view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.setDefaultVisible(true)
        view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.setNextFocusEditText(
            view?.findViewById<EmailVerifyCodeView>(
                R.id.llVerifyCode
            )?.getEditText()
        )
        view?.findViewById<SendButton>(R.id.btnConfirm)?.setOnClickListener {
            closeInput()
            submitNewPassword()
        }
        view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)
            ?.setSendText(getStringById(R.string.sdk_send_button))
        view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getEditText()?.hint =
            getStringById(R.string.sdk_uc_mobileCode_inputbox)
        view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setSendVerifyAction {
            closeInput()
            requestReset()
        }
        // These non-null casts throw if the layout lacks any of the three views.
        val inputViews = listOf<BaseInputView>(
            view?.findViewById(R.id.llArea) as AreaMobileInputView,
            view?.findViewById(R.id.llNewPwd) as EmailPasswordView,
            view?.findViewById(R.id.llVerifyCode) as EmailVerifyCodeView
        )
        // Every input gets the shared focus listener and is registered with the confirm button.
        // Only the code field's IME Done is tied to confirm; the others move to the next field.
        for (inputView in inputViews) {
            inputView.setEditTextFocusChangeListener(onEditTextFocusChangeListener)
            if (inputView == view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)) {
                inputView.setImeActionDoneAndRelatedButton(view?.findViewById(R.id.btnConfirm))
            } else {
                inputView.setImeActionNext()
            }
            view?.findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(inputView.getEditText())
        }
        // Confirm starts disabled.
        view?.findViewById<SendButton>(R.id.btnConfirm)?.isEnabled = false
        securityViewModel.verifyCodeSendLiveData.observe(
            this,
            Observer { sendMobileSmsStatus -> handleSecurityStatus(sendMobileSmsStatus) })
        securityViewModel.securityPwdResetLiveData.observe(
            this,
            Observer { securityResetPasswordResult ->
                applyResetResult(
                    securityResetPasswordResult
                )
            })
        mobileViewModel.pickerCountryLiveData.observe(this, Observer {
            selectedCountry = it
            view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setCountry(selectedCountry)
        })
        // A search result sets the flag icon and then asks for a code right away, so a known
        // region sends an SMS without the user tapping send.
        countryViewModel.searchSingleCountryLiveData.observe(this, Observer {
            selectedCountry = it
            view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setAreaIcon(selectedCountry?.icon)
            validateAndRequestReset()
        })
        // An empty area code picks the default country and checks straight away. Otherwise sending
        // waits for the asynchronous region search. With an area code but no region code, nothing
        // is sent until the user taps send.
        if (areaCode.isEmpty()) {
            selectedCountry = CountryManager.getInstance().defaultCountry
            view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setCountry(selectedCountry)
            validateAndRequestReset()
        } else {
            if (!userInfo?.regionCode.isNullOrEmpty()) {
                loadRegion(userInfo!!.regionCode)
            }
        }
    }

    private fun validateAndRequestReset() {
        // Both the displayed area code and mobile must be non-empty. For example, an account with
        // no mobile never triggers an automatic send.
        if (TextUtils.isEmpty(view?.findViewById<AreaMobileInputView>(R.id.llArea)?.getAreaCode()).not() &&
            TextUtils.isEmpty(view?.findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile()).not()
        ) {
            requestReset()
        }
    }

    private fun applyResetResult(securityResetPasswordResult: SecurityResetPasswordResult) {
        // Only the first true flag acts, checked in order: isStart, then isCompleted, then
        // isSuccess. A result with both isCompleted and isSuccess true stops the spinner but does
        // not navigate back.
        if (securityResetPasswordResult.isStart) {
            view?.findViewById<SendButton>(R.id.btnConfirm)?.start()
        } else if (securityResetPasswordResult.isCompleted) {
            view?.findViewById<SendButton>(R.id.btnConfirm)?.stop()
        } else if (securityResetPasswordResult.isSuccess) {
            view?.findViewById<ImageView>(R.id.ivBack)?.performClick()
        }
    }

    /**
     * Any status other than 2 or 5 is ignored.
     */
    private fun handleSecurityStatus(sendMobileSmsStatus: Int) {
        // 2: the verification code was sent; 5: only restart the send countdown
        when (sendMobileSmsStatus) {
            2 -> {
                ToastUtil.showToastShort(
                    context,
                    R.string.sdk_uc_verify_code_has_been_sent_mobile
                )
                view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)
                    ?.start()
                // After a successful send, focus is handed to the new-password field.
                EditTextUtil.requestFocusNotEmpty(
                    view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.getEditText()
                )
            }
            5 -> {
                view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)
                    ?.start()
            }
        }
    }

    private fun requestReset() {
        closeInput()
        // Uses the encrypted mobile, area code and region code from userInfo, not from the input
        // view or selectedCountry.
        securityViewModel.sendVerifyCode(
            requireActivity(), StringFog.decrypt(""), StringFog.decrypt(""), userInfo?.encryptMobile,
            userInfo?.areaCode,
            userInfo?.regionCode
        )
    }

    private fun loadRegion(regionCode: String) {
        countryViewModel.searchCountry(regionCode)
    }

    /**
     * Reads the password and code without checking them here and passes them on, even if null.
     */
    fun submitNewPassword() {
        closeInput()
        val newPwd =
            view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.getPassword()
        val smsCode =
            view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getVerifyCode()
        // The outcome comes back through securityPwdResetLiveData to applyResetResult.
        securityViewModel.resetSecurityPwd(requireActivity(), StringFog.decrypt(""), newPwd, smsCode)
    }

    override fun layoutId(): Int {
        // This layout must contain every view id looked up in setup.
        return R.layout.uc_security_pwd_reset_by_mobile_fragment
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
