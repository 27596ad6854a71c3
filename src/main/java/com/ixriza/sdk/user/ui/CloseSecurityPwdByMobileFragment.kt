/*
 * Lets the user turn off the security password by confirming a code sent to the mobile number on
 * the stored account. setup fills a read-only area and mobile field from the account, wires the
 * send action and the next button, and subscribes to view-model live data. When a region code is
 * present, the country lookup result triggers the first code request without a tap. Send status
 * drives the code view's countdown, submit status drives the next button's progress, and a
 * successful switch change finishes the screen.
 */
package com.ixriza.sdk.user.ui

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.SecurityClosePasswordByEmailResult
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

/**
 * The fragment of closing the security password by mobile verify code.
 *
 */
class CloseSecurityPwdByMobileFragment : BaseUCFragment() {

    /**
     * Prefers accountInfo and falls back to AccountManager's getAccountFromSp; being lazy, it is
     * resolved once on first access, so later changes to accountInfo are not seen.
     */
    private val userInfo: AccountInfo? by lazy {
        if (accountInfo == null) {
            AccountManager.getInstance().getAccountFromSp()
        } else {
            accountInfo
        }
    }
    /**
     * Set by the single-country lookup and read only for its icon.
     */
    private var chooseArea: CountryMobileAreaCodeInfo? = null
    /**
     * Empty when the account has no mobile number.
     */
    private var mobileStr: String = ""
    private var encryptMobileStr: String = ""

    /**
     * Sends whatever code is typed into the code view; if the view is missing, a null code is
     * passed on unchanged, and progress comes back through securityClosePwdByPassportLiveData.
     */
    private fun submitVerifyCode() {
        closeInput()
        val verifyCodeView: EmailVerifyCodeView? = view?.findViewById(R.id.llVerifyCode)
        val verifyCode: String? = verifyCodeView?.getVerifyCode()
        securityViewModel.closeSecurityPwdByEmail(requireActivity(), StringFog.decrypt(""), verifyCode)
    }

    private fun requestClosePassword() {
        closeInput()
        // Null account fields are passed on as null; the send outcome arrives through
        // verifyCodeSendLiveData.
        securityViewModel.sendVerifyCode(requireActivity(), StringFog.decrypt(""), StringFog.decrypt(""), userInfo?.encryptMobile, userInfo?.areaCode, userInfo?.regionCode)
    }

    private fun updateSendButton(result: SecurityClosePasswordByEmailResult) {
        // isStart wins if both flags are set; with neither set the button is left as it is.
        if (result.isStart) {
            val nextButton: SendButton? = view?.findViewById(R.id.btnNext)
            nextButton?.start()
        } else if (result.isCompleted) {
            val nextButton: SendButton? = view?.findViewById(R.id.btnNext)
            nextButton?.stop()
        }
    }

    private fun handleVerifyCodeStatus(sendStatus: Int) {
        // Only statuses 5 and 2 are handled and any other value is ignored; both start the code
        // view's countdown, and 2 also shows a toast and moves focus to the code input.
        when (sendStatus) {
            5 -> {
                val emailCaptchaView: EmailVerifyCodeView? = view?.findViewById(R.id.llVerifyCode)
                emailCaptchaView?.start()
            }
            2 -> {
                ToastUtil.showToastShort(context, R.string.sdk_uc_verify_code_has_been_sent_mobile)
                val emailCaptchaView: EmailVerifyCodeView? = view?.findViewById(R.id.llVerifyCode)
                emailCaptchaView?.start()
                val editTextView: EmailVerifyCodeView? = view?.findViewById(R.id.llVerifyCode)
                editTextView?.getEditText()?.requestFocus()
            }
        }
    }

    private fun selectRegion(regionCode: String) {
        // The result is delivered to the searchSingleCountryLiveData observer registered in setup.
        countryViewModel.searchCountry(regionCode)
    }

    override fun layoutId(): Int {
        return R.layout.uc_close_security_pwd_by_mobile_fragment
    }

    override fun setup() {
        setTitle(getStringById(R.string.sdk_close_security_pwd_title))
        countryViewModel.openDb()
        val backButton: ImageView? = view?.findViewById(R.id.ivBack)
        backButton?.setOnClickListener {
            // The database opened in setup is closed only on this path.
            showPreviousFromBackStack()
            countryViewModel.closeDb()
            finish()
        }
        if (isLandscape()) {
            // INVISIBLE hides the title but keeps its layout space.
            requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.INVISIBLE
        }
        val areaCode = userInfo?.areaCode ?: ""
        mobileStr = userInfo?.mobile ?: ""
        encryptMobileStr = userInfo?.encryptMobile ?: ""

        val areaView: AreaMobileInputView? = view?.findViewById(R.id.llArea)
        // The area and mobile field is display-only and shows the account's own area code and
        // number.
        areaView?.setCanEditable(false)
        view?.findViewById<AreaMobileInputView>(R.id.llArea)?.background = null
        view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setEditTextGravity(Gravity.CENTER_VERTICAL or Gravity.LEFT)
        view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setAreaCode(areaCode)
        view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setMobile(mobileStr)
        val nextButton: SendButton? = view?.findViewById(R.id.btnNext)
        nextButton?.setOnClickListener {
            closeInput()
            submitVerifyCode()
        }

        val emailCaptchaView: EmailVerifyCodeView? = view?.findViewById(R.id.llVerifyCode)
        emailCaptchaView?.setSendText(getStringById(R.string.sdk_send_button))
        view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getEditText()?.setHint(getStringById(R.string.sdk_uc_mobileCode_inputbox))
        view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setSendVerifyAction {
            closeInput()
            requestClosePassword()
        }
        view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setImeActionDoneAndRelatedButton(view?.findViewById<SendButton>(R.id.btnNext))
        // Next starts disabled and is tied to both the mobile and the code edit texts through
        // addRelatedEditText.
        view?.findViewById<SendButton>(R.id.btnNext)?.isEnabled = false
        view?.findViewById<SendButton>(R.id.btnNext)?.addRelatedEditText(view?.findViewById<AreaMobileInputView>(R.id.llArea)?.getEditText())
        view?.findViewById<SendButton>(R.id.btnNext)?.addRelatedEditText(view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getEditText())

        // Observers use the fragment itself as lifecycle owner.
        securityViewModel.verifyCodeSendLiveData.observe(this, Observer {
            handleVerifyCodeStatus(it)
        })
        // 关闭安全密码
        securityViewModel.securityClosePwdByPassportLiveData.observe(this, Observer {
            updateSendButton(it)
        })
        // 关闭安全密码开关改变
        securityViewModel.securityPwdSwitchChangeLiveData.observe(this, Observer<SecurityPwdSwitchChangedResult> {
            if (it.isSuccess) {
                finish()
            }
        })

        // Every lookup result, even null, updates the icon and immediately requests a code.
        countryViewModel.searchSingleCountryLiveData.observe(this, Observer<CountryMobileAreaCodeInfo?> {
            this.chooseArea = it
            view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setAreaIcon(chooseArea?.icon)
            requestClosePassword()
        })
        // With no region code there is no lookup and so no automatic send; the user must tap send.
        if (!userInfo?.regionCode.isNullOrEmpty()) {
            selectRegion(userInfo!!.regionCode)
        }
    }
}
