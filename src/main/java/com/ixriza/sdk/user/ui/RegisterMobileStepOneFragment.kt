/*
 * Runs the phone-number registration step: the user picks a country, types a number and an SMS
 * code, and taps next so the activity-scoped MobileViewModel can check the code. Four LiveData
 * streams from that view model feed back into the fragment. They toggle the busy state of the next
 * button, start the resend countdown, apply a picked country, and report the verification outcome.
 * On success the entered data is bundled and routed onward. Every step looks widgets up by id
 * through view, so setup only has an effect once the layout is inflated.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.PrivacyAgreementAcceptView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.base.widget.UCNormalIconButton
import com.ixriza.sdk.user.viewmodels.EmailViewModel
import com.ixriza.sdk.user.viewmodels.MobileViewModel

class RegisterMobileStepOneFragment : BaseFragment() {

    /**
     * Both view models are scoped to the activity, so values posted by other screens in the same
     * activity reach this fragment. These include a picked country and a request to switch to the
     * email page.
     */
    private val emailViewModel: EmailViewModel by viewModels({ requireActivity() })
    val mobileViewModel: MobileViewModel by viewModels({ requireActivity() })

    /**
     * Starts null and is set to the default country at the end of setup, then replaced by each
     * picker emission. Its regionCode and regex go into the send and check calls, so while it is
     * null those arguments are null.
     */
    private var selectedCountry: CountryMobileAreaCodeInfo? = null
    /**
     * Read once from the arguments under a decrypted key. It falls back to false when there are no
     * arguments or the key is absent, and it decides whether the email button is shown.
     */
    private val canChange by lazy {
        arguments?.getBoolean(StringFog.decrypt(
            ""
        ), false) ?: false
    }

    override fun layoutId(): Int {
        return R.layout.uc_register_mobile_step_one_view
    }

    override fun setup() {
        // 设置输入框文案
        view?.findViewById<AreaMobileInputView>(R.id.llArea)?.getEditText()?.hint =
            getStringById(R.string.sdk_uc_mobile_inputbox)
        // Tapping the country area opens a route to pick a country. In landscape the parent
        // fragment is hidden first.
        view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setCountryClickListener {
            if (isLandscape()) {
                // 横屏时收起父页面
                parentFragment?.hide()
            }
            RouteUtil.open(
                requireActivity(), StringFog.decrypt(
                    ""
                )
            )
        }

        // 设置下一步按钮尾随输入框
        view?.findViewById<SendButton>(R.id.btnNext)?.isEnabled = false
        // The button starts disabled. Both edit texts are registered with SendButton, which takes
        // over from there.
        view?.findViewById<SendButton>(R.id.btnNext)?.addRelatedEditText(
            view?.findViewById<AreaMobileInputView>(R.id.llArea)?.getEditText()
        )
        view?.findViewById<SendButton>(R.id.btnNext)?.addRelatedEditText(
            view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getEditText()
        )

        // 点击下一步
        view?.findViewById<SendButton>(R.id.btnNext)?.setOnClickListener {
            closeInput()

            // The privacy check applies only when the parent is RegisterStepOneFragment. A missing
            // view or widget counts as accepted through the ?: true fallback. A refusal just ends
            // the click with no message.
            if (parentFragment is RegisterStepOneFragment) {
                val hasAccept =
                    (parentFragment as RegisterStepOneFragment).view?.findViewById<PrivacyAgreementAcceptView>(
                        R.id.privacyTermsLy
                    )?.isAcceptPrivacyTerms() ?: true
                if (!hasAccept) return@setOnClickListener
            }

            // The outcome of this check does not come back here; it arrives through
            // vcodeVerifyLiveData and is handled in onStepChanged.
            mobileViewModel.checkMobileVerifyCode(
                requireActivity(), view?.findViewById<AreaMobileInputView>(R.id.llArea)
                    ?.getMobile(),
                view?.findViewById<AreaMobileInputView>(R.id.llArea)?.getAreaCode(),
                selectedCountry?.regionCode,
                view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getVerifyCode(),
                selectedCountry?.regex
            )
        }

        // 设置邮箱按钮
        view?.findViewById<UCNormalIconButton>(R.id.btnEmail)?.visibility =
            if (canChange && !isLandscape()) {
                // The email button is visible only when canChange is true and the screen is
                // portrait. For example, canChange true in landscape gives GONE.
                View.VISIBLE
            } else {
                View.GONE
            }


        // 点击邮箱按钮
        view?.findViewById<UCNormalIconButton>(R.id.btnEmail)?.setOnClickListener {
            closeInput()
            // Posting 1 on the shared email view model hands the page switch to whatever observes
            // emailMobilePageChangeLiveData. postValue delivers it on the main thread later, not
            // inside this click.
            emailViewModel.emailMobilePageChangeLiveData.postValue(1)
        }

        // 设置验证码倒计时尾随输入框
        view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setSendText(
            getStringById(R.string.sdk_send_button)
        )

        view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getEditText()?.hint =
            getStringById(R.string.sdk_uc_mobileCode_inputbox)

        // 点击倒计时按钮
        view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setSendVerifyAction {
            closeInput()
            // The countdown button's action sends a new SMS code rather than verifying one.
            submitMobile()
        }
        // Focus and IME wiring happens only under a BaseUCFragment parent. Both fields report
        // focus changes to the parent, the number field's next action moves to the code field, and
        // the code field's done action is linked to the next button.
        if (parentFragment is BaseUCFragment) {
            view?.findViewById<AreaMobileInputView>(R.id.llArea)
                ?.setEditTextFocusChangeListener((parentFragment as BaseUCFragment).onEditTextFocusChangeListener)
            view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setImeActionNext()
            view?.findViewById<AreaMobileInputView>(R.id.llArea)
                ?.setNextFocusEditText(view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getEditText())

            view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)
                ?.setEditTextFocusChangeListener((parentFragment as BaseUCFragment).onEditTextFocusChangeListener)
            view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)
                ?.setImeActionDoneAndRelatedButton(view?.findViewById<SendButton>(R.id.btnNext))
        }

        // The observer is a stored property, so the same instance is registered with the fragment
        // as lifecycle owner.
        mobileViewModel.mobileOperationResultLiveData.observe(
            this, sendStateObserver
        )
        // 监听验证码发送
        mobileViewModel.getSendVerifyCodeLiveData().observe(this, Observer {
            onVerifyCodeSent(it)
        })

        // 监听用户选择的国家
        mobileViewModel.pickerCountryLiveData.observe(this, Observer {
            selectedCountry = it
            view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setCountry(selectedCountry)
        })

        // 监听验证码校验状态
        mobileViewModel.vcodeVerifyLiveData.observe(
            this, Observer {
                onStepChanged(it)
            }
        )
        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack()
            finish()
        }
        // The default country is applied on every setup call. Any later picker emission overwrites
        // it.
        selectedCountry = CountryManager.getInstance().getDefaultCountry()
        view?.findViewById<AreaMobileInputView>(R.id.llArea)?.setCountry(selectedCountry)
    }

    /**
     * Although declared below setup, this property is initialised during construction, before
     * setup runs.
     */
    private val sendStateObserver = Observer<Int> {
        updateSendState(it)
    }

    /**
     * A value of 1 means a request is in flight: the email button is disabled and the next
     * button's animation starts. Every other value restores both buttons.
     */
    private fun updateSendState(it: Int) {
        when (it) {
            1 -> {
                view?.findViewById<UCNormalIconButton>(R.id.btnEmail)?.isEnabled = false
                view?.findViewById<SendButton>(R.id.btnNext)?.start()
                // 应该运行转圈动画
            }
            else -> {
                // 恢复按钮到初始状态
                view?.findViewById<UCNormalIconButton>(R.id.btnEmail)?.isEnabled = true
                view?.findViewById<SendButton>(R.id.btnNext)?.stop()
            }
        }
    }

    /**
     * State 2 is success and routes onward with a Bundle holding the area code, mobile number,
     * verify code, region code and a true flag, each under a decrypted key. State 3 restores the
     * buttons and state 1 shows the busy state. Any other value is ignored.
     */
    private fun onStepChanged(state: Int) {
        when (state) {
            2 -> {
                // 验证码校验成功，跳转下一页
                if (isLandscape()) {
                    // In landscape this fragment hides itself when it has no parent, and otherwise
                    // hides the parent.
                    if (parentFragment == null) {
                        hide()
                    } else {
                        parentFragment!!.hide()
                    }
                }
                // The values in the bundle are read from the widgets at the moment of success, not
                // from the arguments of the earlier check call.
                val bundle = Bundle()
                bundle.putString(
                    StringFog.decrypt(
                        ""
                    ), view?.findViewById<AreaMobileInputView>(R.id.llArea)?.getAreaCode()
                )
                bundle.putString(
                    StringFog.decrypt(
                        ""
                    ), view?.findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile()
                )
                bundle.putString(
                    StringFog.decrypt(
                        ""
                    ), view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)
                        ?.getVerifyCode()
                )
                bundle.putString(StringFog.decrypt(""), selectedCountry?.regionCode)
                bundle.putBoolean(
                    StringFog.decrypt(
                        ""
                    ), true
                )
                RouteUtil.open(
                    requireActivity(), StringFog.decrypt(
                        ""
                    ), bundle
                )
            }

            3 -> {
                // 验证码校验错误，恢复按钮到初始状态
                view?.findViewById<UCNormalIconButton>(R.id.btnEmail)?.isEnabled = true
                view?.findViewById<SendButton>(R.id.btnNext)?.stop()
            }

            1 -> {
                // 验证中，保持当前画面
                view?.findViewById<UCNormalIconButton>(R.id.btnEmail)?.isEnabled = false
                view?.findViewById<SendButton>(R.id.btnNext)?.start()
            }
        }
    }

    /**
     * 发送手机验证码
     */
    private fun submitMobile() {
        closeInput()
        // The player name from IxriZaCore is passed as the verifyCode argument and the country's
        // regex as refer. The number and area code come from the input widget.
        val key = IxriZaCore.getGamePlayerName()
        val regionCode = selectedCountry?.regionCode
        mobileViewModel.sendMobileVerifyCodeQuick(
            requireActivity(),
            view?.findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile(),
            view?.findViewById<AreaMobileInputView>(R.id.llArea)?.getAreaCode(),
            regionCode,
            verifyCode = key,
            refer = selectedCountry?.regex
        )
    }

    /**
     * State 5 only starts the countdown. State 2 also shows the code-sent toast and moves focus to
     * the code field. Other states change nothing.
     */
    private fun onVerifyCodeSent(state: Int) {
        when (state) {
            5 -> {
                // 启动倒计时动画
                view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.start()

            }
            2 -> {
                // 提示验证码已发送，启动倒计时
                ToastUtil.showToastShort(context, R.string.sdk_uc_verify_code_has_been_sent_mobile)
                view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.start()
                view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getEditText()?.requestFocus()
            }
        }
    }

    /**
     * Only delegates to the superclass; the observers were registered with the fragment rather
     * than its view lifecycle.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
