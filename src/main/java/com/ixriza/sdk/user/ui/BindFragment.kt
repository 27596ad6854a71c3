/*
 * Shows the account-binding screen: a guest hint, an email/mobile status row when passport login
 * is integrated, and a grid of integrated third-party platforms, all refreshed when the account
 * info changes. A click on a platform or on the email row either acts at once or, when the
 * security-password switch is on, first opens the security route. selectedPlatform carries the
 * choice across that detour until onVerifySecurityPwdSuccess resumes it. Binding itself goes
 * through thirdPartyViewModel. Whether the gap view shows depends on the hint and email row being
 * visible.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.widget.DirectionGridLayoutManager
import com.ixriza.sdk.user.base.widget.EmailAccountStatusView
import com.ixriza.sdk.user.base.widget.UCGridItemDecoration
import uc.dialog.list.GridLoginTypeAdapter
import uc.dialog.list.LoginStyle

/**
 * Account binding page: email/mobile entry and third-party platforms
 */
class BindFragment : BaseUCFragment() {

    /**
     * Read once when the fragment is constructed, so the list and both decorations' totalCount use
     * the integration state from that moment.
     */
    private val integratedThirdParties = LoginTypeMananger.getIntegratedThirdParties()
    private val passportIntegrated = LoginTypeMananger.hasPassportIntegrated()
    /**
     * Lazy because resources need an attached context; used for the two-column grid, with
     * horizontal space between the columns.
     */
    private val twoSpanDecoration by lazy {
        UCGridItemDecoration(
            horizontalSpace = resources.getDimension(R.dimen.uc_bind_third_party_item_horizontal_space).toInt(),
            verticalSpace = resources.getDimension(R.dimen.uc_bind_third_party_item_vertical_space).toInt(),
            spanCount = 2,
            totalCount = integratedThirdParties.size
        )
    }
    /**
     * Single-column variant: no horizontal space, only vertical spacing between rows.
     */
    private val oneSpanDecoration by lazy {
        UCGridItemDecoration(
            horizontalSpace = 0,
            verticalSpace = resources.getDimension(R.dimen.uc_bind_third_party_item_vertical_space).toInt(),
            spanCount = 1,
            totalCount = integratedThirdParties.size
        )
    }
    /**
     * Lazy so requireActivity() is only called when the list is set up. Clicks do nothing while
     * offline; otherwise the platform is remembered, and then either the security route opens or
     * binding starts at once.
     */
    private val thirdPartyAdapter by lazy {
        GridLoginTypeAdapter(requireActivity(), accountInfo, integratedThirdParties, false, LoginStyle.BIND,
            object : ItemClickListener<LoginTypeInfo> {
                override fun onItemClicked(position: Int, item: LoginTypeInfo) {
                    if (!isNetworkConnected()) {
                        return
                    }
                    selectedPlatform = item.platform
                    if (SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()) {
                        openSecurityRoute()
                    } else {
                        bindThirdParty()
                    }
                }
            })
    }
    /**
     * Choice from the last click. bindThirdParty reads it and sets it back to null. The email row
     * stores its own key here before the security route, so the verification callback can tell
     * which action to resume.
     */
    private var selectedPlatform: String? = null

    override fun layoutId(): Int = R.layout.uc_bind_fragment

    /**
     * Order matters: refreshBindViews must set the hint and email row visibility before
     * updateGapVisibility reads them.
     */
    override fun setup() {
        // In landscape the page drops its own header and backgrounds.
        if (isLandscape()) {
            hideHeader()
            setRootBackground(null)
            setContentBackgroundColor(null)
        }
        refreshBindViews()
        setupEmailClickListener()
        setupThirdPartyList()
        updateGapVisibility()
    }

    /**
     * In landscape, back is handed to the parent only when it is a UserCenterFragment; if the cast
     * fails, the press is consumed with no action.
     */
    override fun handleBackPressed() {
        if (isLandscape()) {
            val ucFragment = parentFragment as? UserCenterFragment
            ucFragment?.handleBackPressed()
        } else {
            super.handleBackPressed()
        }
    }

    private fun setupThirdPartyList() {
        view?.findViewById<RecyclerView>(R.id.rvThirdLand)?.let { rvThirdLand ->
            val maxSize = if (passportIntegrated) 3 else 5
            // Passport integration leaves less room, so the grid uses two columns above 3
            // platforms instead of above 5. For example, 4 platforms with passport give two
            // columns, and 4 without give one.
            if (integratedThirdParties.size > maxSize) {
                rvThirdLand.layoutManager = DirectionGridLayoutManager(requireActivity(), 2)
                // Removing the other decoration first means only one spacing decoration stays
                // attached if this branch runs again.
                rvThirdLand.removeItemDecoration(oneSpanDecoration)
                rvThirdLand.addItemDecoration(twoSpanDecoration)
            } else {
                rvThirdLand.layoutManager = GridLayoutManager(requireActivity(), 1)
                rvThirdLand.removeItemDecoration(twoSpanDecoration)
                rvThirdLand.addItemDecoration(oneSpanDecoration)
            }
            rvThirdLand.adapter = thirdPartyAdapter
        }
    }

    /**
     * The hint shows only for guests. The third-party list is revealed only when a third-party
     * platform is integrated; otherwise it keeps the visibility set in the layout.
     */
    private fun refreshBindViews() {
        view?.findViewById<TextView>(R.id.tvBindHint)?.visibility =
            if (isGuestAccount()) View.VISIBLE else View.GONE
        updateEmailStatus()
        if (LoginTypeMananger.hasThirdPartyIntegrated()) {
            showThirdPartyList()
        }
    }

    /**
     * Runs the same visibility steps as setup, because guest status and bound accounts may have
     * changed; the gap is recomputed after the hint.
     */
    override fun onAccountInfoChanged(accountInfo: AccountInfo?) {
        refreshBindViews()
        updateGapVisibility()
    }

    // A missing account counts as a guest
    private fun isGuestAccount(): Boolean {
        return accountInfo == null || accountInfo?.isGuest == true
    }

    /**
     * Without passport integration, the email row keeps the visibility set in the layout.
     */
    private fun updateEmailStatus() {
        if (passportIntegrated) {
            view?.findViewById<EmailAccountStatusView>(R.id.llEmail)?.visibility = View.VISIBLE
            view?.findViewById<EmailAccountStatusView>(R.id.llEmail)?.setAccountInfo(accountInfo)
        }
    }

    /**
     * The label shows only alongside the email row. The adapter gets the current account so its
     * items are built from the latest info.
     */
    private fun showThirdPartyList() {
        if (passportIntegrated) {
            view?.findViewById<TextView>(R.id.tvThirdLabel)?.visibility = View.VISIBLE
        }
        view?.findViewById<RecyclerView>(R.id.rvThirdLand)?.visibility = View.VISIBLE
        thirdPartyAdapter.setAccountInfo(accountInfo)
    }

    /**
     * Clears any pending platform, then stops if the account already has a bound email or mobile
     * for an integrated type. If another third party is bound and the security switch is on, it
     * stores the email key and opens the security route. Otherwise, when online, it opens the
     * binding route, added on top in landscape.
     */
    private fun setupEmailClickListener() {
        view?.findViewById<EmailAccountStatusView>(R.id.llEmail)?.setOnClickListener {
            selectedPlatform = null
            if (LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated()) {
                if (accountInfo?.hasBoundEmail() == true) {
                    return@setOnClickListener
                }
                if (accountInfo?.hasBoundMobile() == true) {
                    return@setOnClickListener
                }
            }

            if (LoginTypeMananger.hasEmailIntegrated()) {
                if (accountInfo?.hasBoundEmail() == true) {
                    return@setOnClickListener
                }
            }
            if (LoginTypeMananger.hasMobileIntegrated()) {
                if (accountInfo?.hasBoundMobile() == true) {
                    return@setOnClickListener
                }
            }

            // The security detour applies only when another third party is already bound.
            if (accountInfo?.hasBoundOtherThirdParty() == true) {
                if (SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()) {
                    selectedPlatform = StringFog.decrypt("")
                    openSecurityRoute()
                    return@setOnClickListener
                }
            }

            if (!isNetworkConnected()) {
                return@setOnClickListener
            }
            RouteUtil.open(requireActivity(), StringFog.decrypt(""), isAdd = isLandscape())
        }
    }

    override fun isDialogStyle(): Boolean = false

    /**
     * The gap shows only when both the guest hint and the email row are visible; a view that is
     * not found counts as not visible.
     */
    private fun updateGapVisibility() {
        if (view?.findViewById<TextView>(R.id.tvBindHint)?.visibility == View.VISIBLE
            && view?.findViewById<EmailAccountStatusView>(R.id.llEmail)?.visibility == View.VISIBLE
        ) {
            view?.findViewById<View>(R.id.gap)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<View>(R.id.gap)?.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Ignores results from other sources and failed verifications. On success, the email key
     * resumes the email route and is then cleared. Any other value resumes bindThirdParty, which
     * clears it too.
     */
    override fun onVerifySecurityPwdSuccess(event: SecurityVerifyPasswordResult) {
        if (!TextUtils.equals(event.fragmentSource, StringFog.decrypt(""))) return
        if (event.verifySuccess) {
            if (selectedPlatform == StringFog.decrypt("")) {
                RouteUtil.open(requireActivity(), StringFog.decrypt(""), isAdd = isLandscape())
                selectedPlatform = null
            } else {
                bindThirdParty()
            }
        }
    }

    /**
     * Guarded against fast repeated clicks. A null or empty platform sends no request. The
     * selection is cleared whenever the throttle lets the call through.
     */
    private fun bindThirdParty() {
        if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) return
        if (!TextUtils.isEmpty(selectedPlatform)) {
            thirdPartyViewModel.bindThirdPartyAccount(requireActivity(), selectedPlatform!!, accountInfo?.userId)
        }
        selectedPlatform = null
    }

    /**
     * Opens the security-password route with one string entry in the bundle, added on top in
     * landscape.
     */
    private fun openSecurityRoute() {
        val bundle = Bundle()
        bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
        RouteUtil.open(requireActivity(), StringFog.decrypt(""), bundle, isLandscape())
    }
}
