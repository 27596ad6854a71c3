/*
 * Runs a screen that resets an account password using a code sent to a mobile number. setup reads
 * the area code and number from fragment arguments, falls back to the stored account for missing
 * values, fills the area/mobile, new-password and code inputs, and wires keyboard actions to the
 * confirm button. Sending a code and submitting the reset both go through mobileViewModel, and its
 * LiveData results come back to handleVerifyStep and handleResetResult. countryViewModel and the
 * country picker supply the country whose region code and number pattern go with each request.
 * originalMobile and displayMobile decide whether the field text or the stored masked value is
 * sent.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.EditTextUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.util.showResetPasswordDialog
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

class ResetMobilePwdFragment : BaseUCFragment() {
    private var fromPage: String? = null
    private var country: CountryMobileAreaCodeInfo? = null
    /**
     * Holds the number first written into the mobile field, so a later comparison shows whether
     * the user edited it.
     */
    private var originalMobile = "" //Original mobile phone number
    /**
     * Filled from arguments or from the account's encryptMobile; when the field is unchanged, this
     * value is sent instead of the field text.
     */
    private var displayMobile: String? = ""  //In case the user didn't edit the mobile field, using the original field to reset password

    /**
     * Resolved once on first use: the fragment's accountInfo if set, otherwise the account
     * AccountManager reads from storage; it can still be null.
     */
    private val userInfo by lazy {
        accountInfo ?: AccountManager.getInstance().getAccountFromSp()
    }

    /**
     * Sends a code request without user action only when countriesLoading is false and the field
     * holds both an area code and a number.
     */
    private fun requestCodeIfFilled(countriesLoading: Boolean) {
        if (!countriesLoading && !TextUtils.isEmpty(view?.findViewById<AreaMobileInputView>(R.id.llArea)?.getAreaCode())
            && !TextUtils.isEmpty(view?.findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile())) {
            requestVerifyCode()
        }
    }

    /**
     * Example: originalMobile "123" with the field still showing "123" and a non-empty
     * displayMobile sends displayMobile; once the field reads "1234", the field text is sent.
     */
    private fun getMobileInput() = if (isMobileChanged()) view?.findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile() else displayMobile

    /**
     * Counts as changed whenever displayMobile is null or empty, so without a masked value the
     * field text is used even if untouched.
     */
    private fun isMobileChanged() = displayMobile.isNullOrEmpty() || originalMobile != view?.findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile()

    /**
     * The flags are checked in the order start, completed, success, and only the first true one
     * acts, so a result that is both completed and successful only stops the button and does not
     * navigate.
     */
    private fun handleResetResult(result: PassportResetPasswordResult) {
        if (result.isStart) {
            view?.findViewById<SendButton>(R.id.btnConfirm)?.start()
        } else if (result.isCompleted) {
            view?.findViewById<SendButton>(R.id.btnConfirm)?.stop()
        } else if (result.isSuccess) {
            // On success, if fromPage matches one marker, another route opens with the field
            // number, displayMobile and a fixed value in a bundle; otherwise a back tap is
            // simulated, which runs the ivBack listener set in setup.
            if (fromPage == StringFog.decrypt("")) {
                val bundle = Bundle()
                bundle.putString(StringFog.decrypt(""), view?.findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile())
                bundle.putString(StringFog.decrypt(""), displayMobile)
                bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
                RouteUtil.open(requireActivity(), StringFog.decrypt(""), bundle, false)
            } else {
                view?.findViewById<ImageView>(R.id.ivBack)?.performClick()
            }
        }
    }

    /**
     * Only steps 1, 2, 4, 5 and 7 act; any other value is ignored. Step 1 disables the code view,
     * and steps 4 and 7 enable it again.
     */
    private fun handleVerifyStep(step: Int) {
        when(step) {
            1 -> {
                view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setEnable(false)
            }
            2 -> {
                ToastUtil.showToastShort(context, R.string.sdk_uc_verify_code_has_been_sent_mobile)
                view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.start()
                // After a code is sent, focus moves to the new-password field so the user can type
                // it next.
                EditTextUtil.requestFocusNotEmpty(view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.getEditText())
            }
            4 -> {
                view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setEnable(true)
            }
            5 -> {
                view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.start()
            }
            7 -> {
                view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setEnable(true)
                // In landscape the fragment is hidden before the reset dialog appears.
                if (isLandscape()) {
                    hide()
                }
                showResetPasswordDialog()
            }
        }
    }

    private fun requestVerifyCode() {
        closeInput()
        // The changed flag goes with the chosen number so the view model can tell whether it
        // received field text or the masked value.
        mobileViewModel.sendMobileVerifyCodeWithStatus(requireActivity(),
            isMobileChanged(), getMobileInput(),
            view?.findViewById<AreaMobileInputView>(R.id.llArea)?.getAreaCode(),
            country?.regionCode, IxriZaCore.getGamePlayerName(),
            country?.getRegex())
    }

    private fun loadCountryByCode(regionCode: String) {
        countryViewModel.searchCountry(regionCode)
    }

    /**
     * Reads every field at call time; both the field number and displayMobile are passed with the
     * changed flag, and the new password is passed twice.
     */
    fun submitReset() {
        closeInput()
        val mobilePassword = view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.getPassword()
        val mobile = view?.findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile()
        mobileViewModel.resetPasswordByMobile(requireActivity(), isMobileChanged(),
            mobile, displayMobile,
            view?.findViewById<AreaMobileInputView>(R.id.llArea)?.getAreaCode(),
            view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getVerifyCode(),
            country?.regionCode, country?.getRegex(),
            mobilePassword, mobilePassword)
    }

    override fun layoutId(): Int {
        return R.layout.uc_mobile_pwd_reset_fragment
    }

    override fun setup() {
        setTitle(getStringById(R.string.sdk_reset_password_title))
        // The database opened here is closed by the back listener below, so the two calls pair
        // over the screen's life.
        countryViewModel.openDb()
        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack()
            countryViewModel.closeDb()
            finish()
        }
        if (isLandscape()) {
            hideTitle()
        }

        fromPage = arguments?.getString(StringFog.decrypt(""))
        // Defaults to true when the key is missing or there are no arguments; it decides whether
        // the number can be edited.
        val enable = arguments?.getBoolean(StringFog.decrypt(""), true) ?: true
        var areaCode = arguments?.getString(StringFog.decrypt(""))
        var mobile = arguments?.getString(StringFog.decrypt(""))
        displayMobile = arguments?.getString(StringFog.decrypt(""))
        if (areaCode.isNullOrEmpty()) {
            // With no area code argument, the account's areaCode is used, or an empty string when
            // there is no account.
            areaCode = if (userInfo != null) userInfo?.areaCode ?: "" else ""
        }
        // An empty number, or one that fails CheckUtil.isNumberOrStar, is replaced together with
        // displayMobile from the same account, so both values come from one source.
        if (mobile.isNullOrEmpty() || !CheckUtil.isNumberOrStar(mobile)) {
            mobile = if (userInfo != null) userInfo?.mobile ?: "" else ""
            displayMobile = if (userInfo != null) userInfo?.encryptMobile ?: "" else ""
        }
        // Captured after the fallbacks, so it equals what setMobile writes into the field below.
        originalMobile = mobile ?: ""

        // Starts with the password and code inputs; the area field joins only when it is editable.
        var inputViews = mutableListOf<BaseInputView?>(
            view?.findViewById(R.id.llNewPwd),
            view?.findViewById(R.id.llVerifyCode))
        view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setCanEditable(enable)
        if (enable) {
            view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setCountryClickListener {
                if (isLandscape()) {
                    hide()
                }
                RouteUtil.open(requireActivity(), StringFog.decrypt(""))
            }
            inputViews.add(view?.findViewById<AreaMobileInputView>(R.id.llArea))
            view?.findViewById<AreaMobileInputView>(R.id.llArea)
                ?.setNextFocusEditText(view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.getEditText())
        } else {
            view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setBackground(null)
            view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setEditTextGravity(Gravity.CENTER_VERTICAL or Gravity.LEFT)
        }
        view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setAreaCode(areaCode)
        view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setMobile(mobile)
        view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.setTextHint(getStringById(R.string.sdk_new_password_inputbox))
        view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.setDefaultVisible(true)
        view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.setNextFocusEditText(view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getEditText())
        view?.findViewById<SendButton>(R.id.btnConfirm)?.setOnClickListener {
            closeInput()
            submitReset()
        }

        view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setSendText(getStringById(R.string.sdk_send_button))
        view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getEditText()?.setHint(getStringById(R.string.sdk_uc_mobileCode_inputbox))
        view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setSendVerifyAction {
            closeInput()
            requestVerifyCode()
        }
        // Each input reports focus to the shared listener and registers its edit text with the
        // confirm button; the code field's Done action targets that button, and the others move to
        // the next field.
        inputViews.forEach { inputView ->
            if (inputView != null) {
                inputView.setEditTextFocusChangeListener(onEditTextFocusChangeListener)
                if (inputView == view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)) {
                    inputView.setImeActionDoneAndRelatedButton(view?.findViewById<SendButton>(R.id.btnConfirm))
                } else {
                    inputView.setImeActionNext()
                }
                view?.findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(inputView.getEditText())
            }
        }
        view?.findViewById<SendButton>(R.id.btnConfirm)?.isEnabled = false

        // The observers use this fragment as the lifecycle owner, so results only arrive while it
        // is active.
        mobileViewModel.getSendVerifyCodeLiveData().observe(this, Observer { step ->
            handleVerifyStep(step)
        })
        mobileViewModel.resetPasswordLiveData.observe(this, Observer { result ->
            handleResetResult(result)
        })
        // A country chosen in the picker replaces the current one and refreshes the whole field.
        mobileViewModel.pickerCountryLiveData.observe(this, Observer {
            country = it
            view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setCountry(country)
        })
        // A looked-up country only updates the icon, then calls requestCodeIfFilled with enable,
        // so the automatic request runs only when the number is not editable.
        countryViewModel.searchSingleCountryLiveData.observe(this, Observer {
            country = it
            view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setAreaIcon(country?.icon)
            requestCodeIfFilled(enable == true)
        })
        // With no area code, the default country is used at once. Otherwise the account's region
        // code starts a lookup whose result reaches the observer above. If neither branch runs,
        // country stays null, and the region code and pattern are sent as null.
        if (TextUtils.isEmpty(areaCode)) {
            country = CountryManager.getInstance().getDefaultCountry()
            view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setCountry(country)
            requestCodeIfFilled(enable == true)
        } else if (!userInfo?.regionCode.isNullOrEmpty()) {
            loadCountryByCode(userInfo!!.regionCode)
        }
    }
}
