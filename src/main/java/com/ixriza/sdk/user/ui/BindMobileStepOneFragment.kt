/*
 * Collects a mobile number, country and verification code, and drives a phone-binding flow through
 * an activity-scoped MobileViewModel. setup wires the input widgets and subscribes to the view
 * model's LiveData. Next asks the view model to verify the code; a vcodeVerifyLiveData state of 2
 * starts an identity check. handleIdentifyResult then shows a toast, calls bindMobile, or routes
 * to another page with the entered values. selectedCountry supplies the area code, region code and
 * regex for every request; it is seeded with the default country and replaced on each
 * pickerCountryLiveData emission.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.IdentifyIdCheckResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.viewmodels.EmailViewModel
import com.ixriza.sdk.user.viewmodels.MobileViewModel
import kotlinx.android.synthetic.main.uc_bind_mobile_step_one_view.*

class BindMobileStepOneFragment : BaseFragment() {

    // Both view models use the activity's ViewModelStore, so other fragments in the same activity
    // get the same instances and can react to the values posted here.
    private val emailViewModelLazy = createViewModelLazy(EmailViewModel::class, {
        requireActivity().viewModelStore
    })
    private val mobileViewModelLazy = createViewModelLazy(MobileViewModel::class, {
        requireActivity().viewModelStore
    })
    // Held in a field so one observer instance serves mobileOperationResultLiveData and maps its
    // states to the Next button's progress display.
    private val pageChangeObserver = Observer<Int> { pageState ->
        applyPageState(pageState)
    }

    // Stays null until setup assigns the default country; while it is null, requests receive null
    // region code and regex.
    private var selectedCountry: CountryMobileAreaCodeInfo? = null
    // Read once from the arguments. Missing arguments or a missing key give false, which hides the
    // email button.
    private val canChangeLazy = lazy { arguments?.getBoolean(StringFog.decrypt(""), false) ?: false }

    private val emailViewModel: EmailViewModel get() {
        return emailViewModelLazy.value
    }

    private val mobileViewModel: MobileViewModel get() {
        return mobileViewModelLazy.value
    }

    private fun canChange(): Boolean {
        return canChangeLazy.value
    }

    override fun layoutId(): Int {
        return R.layout.uc_bind_mobile_step_one_view
    }

    override fun setup() {
        llArea?.getEditText()?.setHint(getStringById(R.string.sdk_uc_mobile_inputbox))
        llArea?.setCountryClickListener {
            if (isLandscape()) {
                parentFragment?.hide()
            }
            RouteUtil.open(requireActivity(), StringFog.decrypt(""))
        }
        // Starts disabled; addRelatedEditText links the button to the two edit texts below.
        btnNext?.isEnabled = false
        btnNext?.addRelatedEditText(llArea?.getEditText())
        btnNext?.addRelatedEditText(llVerifyCode?.getEditText())
        btnNext?.setOnClickListener {
            closeInput()
            // The outcome arrives through vcodeVerifyLiveData and is handled in applyNextState,
            // not here.
            mobileViewModel.verifyMobileCode(requireActivity(),
                llArea?.getMobile(), llArea?.getAreaCode(), selectedCountry?.regionCode,
                llVerifyCode?.getVerifyCode(), selectedCountry?.regex)
        }

        btnEmail?.visibility = if (canChange()) View.VISIBLE else View.GONE
        btnEmail?.setOnClickListener {
            closeInput()
            // Posting 1 only signals the switch to email; whoever observes
            // emailMobilePageChangeLiveData performs the page change.
            emailViewModel.emailMobilePageChangeLiveData.postValue(1)
        }

        llVerifyCode?.setSendText(getStringById(R.string.sdk_send_button))
        llVerifyCode?.getEditText()?.setHint(getStringById(R.string.sdk_uc_mobileCode_inputbox))
        llVerifyCode?.setSendVerifyAction {
            closeInput()
            requestVerifyCode()
        }

        // Shared focus handling and IME next/done chaining are wired only when the parent is a
        // BaseUCFragment; otherwise the fields keep their default behaviour.
        if (parentFragment is BaseUCFragment) {
            val baseUCFragment = parentFragment as BaseUCFragment
            llArea?.setEditTextFocusChangeListener(baseUCFragment.onEditTextFocusChangeListener)
            llArea?.setImeActionNext()
            llArea?.setNextFocusEditText(llVerifyCode?.getEditText())
            llVerifyCode?.setEditTextFocusChangeListener(baseUCFragment.onEditTextFocusChangeListener)
            llVerifyCode?.setImeActionDoneAndRelatedButton(btnNext)
        }

        mobileViewModel.getIdentifyIdCheckLiveData().observe(this,
            Observer<IdentifyIdCheckResult> { result ->
                handleIdentifyResult(result)
            })

        mobileViewModel.mobileOperationResultLiveData.observe(this, pageChangeObserver)
        mobileViewModel.getSendVerifyCodeLiveData().observe(this, Observer<Int> { state ->
            onVerifyCodeSent(state)
        })
        mobileViewModel.pickerCountryLiveData.observe(this,
            Observer<CountryMobileAreaCodeInfo> { info ->
                selectedCountry = info
                llArea?.setCountry(selectedCountry)
            })
        mobileViewModel.vcodeVerifyLiveData.observe(this, Observer<Int> { state ->
            applyNextState(state)
        })

        ivBack?.setOnClickListener {
            showPreviousFromBackStack()
            finish()
        }

        // Seeds the country so a request sent before the user picks one still has area code and
        // regex; a later picker emission replaces it.
        selectedCountry = CountryManager.getInstance().getDefaultCountry()
        llArea?.setCountry(selectedCountry)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Takes the area code from selectedCountry, whereas the verify and identity-check calls read
    // it from llArea.
    private fun submitBind() {
        mobileViewModel.bindMobile(requireActivity(),
            selectedCountry?.areaCode,
            llArea?.getMobile(),
            selectedCountry?.regionCode,
            llVerifyCode?.getVerifyCode())
    }

    // The binding call is reached in two cases. First, the passport exists, there is no logged-in
    // non-guest account, and projectExisted is false. Second, no passport exists but bindflag is
    // set. A logged-in non-guest sees "already used". A guest or no account with an existing
    // project sees "registered". Otherwise, with neither passport nor bindflag, the user is routed
    // to the bind page.
    private fun handleIdentifyResult(result: IdentifyIdCheckResult) {
        if (result.passportcreated) {
            if (AccountManager.getInstance().loginedAccount?.isGuest == false) {
                ToastUtil.showToast(activity,
                    getString(R.string.sdk_mobile_has_been_used_message), Toast.LENGTH_LONG)
            } else if (result.projectExisted) {
                ToastUtil.showToast(activity,
                    getString(R.string.sdk_uc_hint_reg_mobile_registered),
                    Toast.LENGTH_LONG)
            } else {
                submitBind()
            }
        } else if (result.bindflag) {
            submitBind()
        } else {
            navigateToBindPage(result)
        }
    }

    // State 1 shows progress and locks the email button; 3 and 4 restore both; any other value
    // changes nothing.
    private fun applyPageState(pageState: Int) {
        when (pageState) {
            1 -> {
                btnEmail?.isEnabled = false
                btnNext?.start()
            }

            3, 4 -> {
                btnEmail?.isEnabled = true
                btnNext?.stop()
            }
        }
    }

    // State 2 means the code check passed, so the identity check runs with the same number and
    // region. States 1 and 4 toggle progress as in applyPageState; other values are ignored.
    private fun applyNextState(nextState: Int) {
        when (nextState) {
            1 -> {
                btnEmail?.isEnabled = false
                btnNext?.start()
            }

            2 -> {
                mobileViewModel.checkIdentifyId(requireActivity(),
                    llArea?.getAreaCode(), llArea?.getMobile(), selectedCountry?.regionCode,
                    selectedCountry?.regex)
            }

            4 -> {
                btnEmail?.isEnabled = true
                btnNext?.stop()
            }
        }
    }

    private fun navigateToBindPage(result: IdentifyIdCheckResult) {
        closeInput()
        // In landscape the parent, or this fragment when there is no parent, is hidden before
        // another page opens.
        if (isLandscape()) {
            if (parentFragment == null) {
                hide()
            } else {
                parentFragment!!.hide()
            }
        }
        val bundle = Bundle()
        bundle.putString(StringFog.decrypt(""), llArea?.getAreaCode())
        bundle.putString(StringFog.decrypt(""), llArea?.getMobile())
        bundle.putString(StringFog.decrypt(""), llVerifyCode?.getVerifyCode())
        // The region code falls back to an empty string when no country is selected, while the
        // other three values may be null.
        bundle.putString(StringFog.decrypt(""), selectedCountry?.regionCode ?: "")
        RouteUtil.open(requireActivity(), StringFog.decrypt(""), bundle)
    }

    // State 2 shows a toast, starts the resend countdown and focuses the code field. State 5 only
    // starts the countdown. Other states do nothing.
    private fun onVerifyCodeSent(state: Int) {
        when (state) {
            2 -> {
                ToastUtil.showToastShort(context,
                    R.string.sdk_uc_verify_code_has_been_sent_mobile)
                llVerifyCode?.start()
                llVerifyCode?.getEditText()?.requestFocus()
            }

            5 -> llVerifyCode?.start()
        }
    }

    private fun requestVerifyCode() {
        closeInput()
        // The game player name is sent along with the number so the view model can include it in
        // the send-code request.
        val gamePlayerName = IxriZaCore.getGamePlayerName()
        val regionCode = selectedCountry?.regionCode
        mobileViewModel.sendMobileVerifyCode(requireActivity(),
            llArea?.getMobile(), llArea?.getAreaCode(), regionCode, gamePlayerName,
            selectedCountry?.regex)
    }
}
