/*
 * Builds the registration screen, showing the available login options in a list. setup runs the
 * base setup, sets the title, inflates the subclass stubs only when passport login is integrated,
 * then fills loginTypes from initParties and binds the list. Whether passport login is present
 * decides which RecyclerView is used and its orientation. Email and mobile passport items post a
 * page number to emailViewModel; any other item must pass a click throttle, a network check and
 * privacy acceptance before thirdPartyViewModel.registerThirdParty runs. The privacy view shares
 * an activity-scoped view model, and its checked state can be preset from arguments.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.widget.PrivacyAgreementAcceptView
import com.ixriza.sdk.user.viewmodels.PrivacyAgreementViewModel
import uc.dialog.list.LoginTypeAdapter
import uc.dialog.list.LoginStyle

abstract class BaseRegisterFragment : BaseEmailFragment() {
    /**
     * Both values are read once, when the fragment is constructed, and every later layout and
     * click decision uses these cached values.
     */
    val thirdParties = LoginTypeMananger.getIntegratedThirdParties()
    val hasPassportIntegrated = LoginTypeMananger.hasPassportIntegrated()

    // looked up in the current view, which is new each time the view is created again
    val rvThirdParty: RecyclerView? get() =
        if (hasPassportIntegrated) {
            // Each read of the getter makes the chosen list visible as a side effect and then
            // looks it up again to return it.
            view?.findViewById<RecyclerView>(R.id.rvThirdParties)?.apply {
                visibility = View.VISIBLE
            }
            view?.findViewById<RecyclerView>(R.id.rvThirdParties)
        } else {
            view?.findViewById<RecyclerView>(R.id.rvThirdPartiesNoEmail)?.apply {
                visibility = View.VISIBLE
            }
            view?.findViewById<RecyclerView>(R.id.rvThirdPartiesNoEmail)
        }

    /**
     * The adapter holds this list, and setup refills it only when initParties returns something,
     * so an empty result leaves the existing contents and adapter as they were.
     */
    val loginTypes = mutableListOf<LoginTypeInfo>()
    /**
     * With the activity as owner, fragments of the same activity that use this owner get the same
     * view model instance.
     */
    val privacyAgreementViewModel by viewModels<PrivacyAgreementViewModel>(ownerProducer = { requireActivity() })

    /**
     * The stubs are looked up from mRootView rather than view.
     */
    val vsStepOne: ViewStub? get() = mRootView?.findViewById<ViewStub>(R.id.vsStepOne)

    val vsStepTwo: ViewStub? get() = mRootView?.findViewById<ViewStub>(R.id.vsStepTwo)

    override fun layoutId(): Int {
        return R.layout.uc_register_fragment
    }

    abstract fun inflateStub()

    /**
     * Final, so subclasses customise through inflateStub and initParties; the stubs are inflated
     * before initThirdParties searches the view for the list.
     */
    final override fun setup() {
        super.setup()
        setTitle(getStringById(R.string.sdk_uc_register_account_view_title))

        if (hasPassportIntegrated) {
            inflateStub()
        }
        val list = initParties()
        if (list.isNotEmpty()) {
            loginTypes.clear()
            loginTypes.addAll(list)
            initThirdParties()
        }
        // The view model is attached before any checked state from the arguments is applied.
        view?.findViewById<PrivacyAgreementAcceptView>(R.id.privacyTermsLy)?.setViewModel(privacyAgreementViewModel)

        arguments?.apply {
            // The checked state changes only when the key is present; otherwise the view keeps its
            // default.
            if (containsKey(StringFog.decrypt(""))) {
                val isChecked = getBoolean(StringFog.decrypt(""))
                view?.findViewById<PrivacyAgreementAcceptView>(R.id.privacyTermsLy)?.setChecked(isChecked)
            }
        }
    }

    private fun initThirdParties() {
        if (hasPassportIntegrated) {
            view?.findViewById<TextView>(R.id.tvThirdLabel)?.apply {
                visibility = View.VISIBLE
            }
        }

        rvThirdParty?.apply {
            // With passport login the options run horizontally and are reversed when isRtl is
            // true; otherwise they run vertically in normal order.
            layoutManager = if (hasPassportIntegrated) {
                LinearLayoutManager(
                    this@BaseRegisterFragment.context,
                    RecyclerView.HORIZONTAL,
                    isRtl
                )
            } else {
                LinearLayoutManager(
                    this@BaseRegisterFragment.context,
                    RecyclerView.VERTICAL,
                    false
                )
            }
            adapter = LoginTypeAdapter(
                requireContext(),
                accountInfo,
                loginTypes,
                hasPassportIntegrated,
                LoginStyle.REGISTER,
                object : ItemClickListener<LoginTypeInfo> {
                    override fun onItemClicked(position: Int, item: LoginTypeInfo) {
                        // Passport items switch the email/mobile page instead of registering:
                        // email posts 1 and mobile posts 2, delivered on the main thread.
                        if (item.isEmailPassport) {
                            emailViewModel.emailMobilePageChangeLiveData.postValue(1)
                        } else if (item.isMobilePassport) {
                            emailViewModel.emailMobilePageChangeLiveData.postValue(2)
                        } else {
                            // The checks run in order (throttle, network, privacy terms), and the
                            // first one that fails ends the click with no further action.
                            if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
                                return
                            }
                            if (!isNetworkConnected()) {
                                return
                            }
                            val privacyTermsLy =
                                view?.findViewById<PrivacyAgreementAcceptView>(R.id.privacyTermsLy)

                            //可能不同意隐私条款
                            if (privacyTermsLy != null && !privacyTermsLy.isAcceptPrivacyTerms()) {
                                return
                            }
                            thirdPartyViewModel.registerThirdParty(
                                requireActivity(),
                                item.platform
                            )
                        }
                    }
                })
        }
    }

    /**
     * Returns an empty list when no third party is integrated, which makes setup skip
     * initThirdParties entirely.
     */
    open fun initParties(): List<LoginTypeInfo> {
        return if (LoginTypeMananger.hasThirdPartyIntegrated()) {
            thirdParties
        } else {
            listOf()
        }
    }
}
