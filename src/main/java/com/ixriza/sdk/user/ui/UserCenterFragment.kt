/*
 * Builds the user center screen: account status, a bind hint for guests, and a list of third-party
 * login types the user can bind. In landscape it also adds a left drawer that swaps sub-fragments
 * in flContainer. setup wires click listeners and LiveData observers, then calls
 * refreshAccountViews, which onAccountInfoChanged reruns whenever the account changes. Bind flows
 * share selectedPlatform: a click stores the platform, and if the security password switch is
 * checked a verification route opens first. onVerifySecurityPwdSuccess then resumes the flow from
 * that stored value.
 */
package com.ixriza.sdk.user.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.serverconfig.ServerConfigManager
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserGuideManger
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.FragmentAnimationUtil
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.widget.EmailAccountStatusView
import com.ixriza.sdk.user.base.widget.UCGridItemDecoration
import uc.dialog.list.LoginTypeAdapter
import uc.dialog.list.LoginStyle

class UserCenterFragment: BaseUCFragment() {
    
    /**
     * Holds the pending bind target between a click and its completion. It is either a platform
     * from the third-party list or the marker set by the email-view click, and it is cleared once
     * a route or bind starts.
     */
    private var selectedPlatform: String? = null

    /**
     * Read once when the fragment is constructed. Its size also sizes the item decoration in
     * initThirdParties.
     */
    private val integratedThirdParties: List<LoginTypeInfo> = LoginTypeMananger.getIntegratedThirdParties()

    override fun layoutId(): Int {
        return R.layout.uc_main_fragment
    }

    override fun onAccountInfoChanged(info: AccountInfo?) {
        refreshAccountViews(false)
        updateDividerVisibility()
    }


    override fun setup() {
        // Landscape only recolours the header. Portrait instead sets the title and may show the
        // switch-account guide on the activity.
        if (isLandscape()) {
            view?.findViewById<LinearLayout>(R.id.llHeader)?.setBackgroundColor(resources.getColor(R.color.uc_main_bg))
        } else {
            setTitle(getStringById(R.string.sdk_uc_usercenter_tab_title))
            UserGuideManger.getInstance().showSwitchAccountGuide(requireActivity())
        }
        setContentBackgroundColor(R.color.uc_main_bg)
        showRightButton()

        if (isLandscape()) {
            setRootBackground(R.color.uc_main_bg)
        }

        if (IxriZaCore.getChinaVersion()) {
            view?.findViewById<ImageView>(R.id.ivCommonLogo)?.setImageResource(R.drawable.uc_common_logo_cn)
        }
        // In landscape the header button acts only while the drawer's settings item (index 2) is
        // selected, and then it opens the FAQ. In portrait it always opens a route.
        view?.findViewById<ImageView>(R.id.ivRight)?.setOnClickListener {
            if (isLandscape()) {
                val rvDrawer = view?.findViewById<RecyclerView>(R.id.rvDrawer)
                // The cast is nullable, so a drawer with no adapter yet makes the click do
                // nothing.
                val adapter = rvDrawer?.adapter as DrawerAdapter?
                if (adapter != null && adapter.selectedIndex == 2) {
                    openFaqQuestion(StringFog.decrypt(""))
                }
            } else {
                RouteUtil.open(
                    requireActivity(),
                    StringFog.decrypt("")
                )
            }
        }

        // Each sync request from the email view model triggers a fresh user-info sync for the
        // current user.
        emailViewModel.syncAccountInfoLiveData.observe(this, Observer {
            syncUserInfo()
        })

        // A deletion dialog opens only when the result's flag matches the expected value and the
        // account is marked deleted.
        thirdPartyViewModel.syncUserInfoResultLiveData.observe(this, Observer { syncUserInfoResult ->
            if(syncUserInfoResult.flag == StringFog.decrypt("")) {
                if (syncUserInfoResult.isAccountDelete) {
                    openAccountDeleteDialog()
                }
            }
        })
        //user 账号信息是否集成
        if(passportIntegrated) {
            view?.findViewById<EmailAccountStatusView>(R.id.llEmail)?.visibility = View.VISIBLE
            view?.findViewById<EmailAccountStatusView>(R.id.llEmail)?.setOnClickListener {
                selectedPlatform = null
                // Traced through all three nested checks, the inner action runs only when email
                // cannot be used (not integrated, no account, or not bound) and mobile cannot be
                // used either. If either one is integrated and bound, the click does nothing.
                if (!LoginTypeMananger.hasEmailIntegrated() || !LoginTypeMananger.hasMobileIntegrated() || accountInfo == null || !accountInfo!!.hasBoundEmail() && !accountInfo!!.hasBoundMobile()) {
                    if (!LoginTypeMananger.hasEmailIntegrated() || accountInfo == null || !accountInfo!!
                            .hasBoundEmail()
                    ) {
                        if (!LoginTypeMananger.hasMobileIntegrated() || accountInfo == null || !accountInfo!!.hasBoundMobile()) {
                            // An account bound to another third party, with the security password
                            // switch checked, has to verify first.
                            if (accountInfo != null && accountInfo!!.hasBoundOtherThirdParty() && SecurityPwdManager.getInstance()!!
                                    .isSecurityPwdSwitchChecked()
                            ) {
                                // This marker tells onVerifySecurityPwdSuccess to open the default
                                // route rather than bind a platform.
                                selectedPlatform = StringFog.decrypt("")
                                openRouteWithBundle()
                            } else {
                                // While offline the click is dropped silently; selectedPlatform
                                // was already reset above.
                                if (!isNetworkConnected()) {
                                    return@setOnClickListener
                                }
                                openDefaultRoute()
                            }
                        }
                    }
                }
            }
        }
        view?.findViewById<TextView>(R.id.tvSwitchOrReg)?.setOnClickListener {
            RouteUtil.open(
                requireActivity(),
                StringFog.decrypt("")
            )
        }
        // refreshAccountViews sets the bind hint's visibility, so updateDividerVisibility has to
        // run after it to read the current state.
        setupLandscapeDrawer()
        refreshAccountViews(true)
        updateDividerVisibility()
        syncUserInfo()
    }

    /**
     * The gap is shown only when the bind hint and the email view are both visible. If either is
     * gone, the gap is gone too.
     */
    private fun updateDividerVisibility() {
        if (view?.findViewById<TextView>(R.id.tvBindHint)?.visibility == View.VISIBLE &&
            view?.findViewById<EmailAccountStatusView>(R.id.llEmail)?.visibility == View.VISIBLE) {
            view?.findViewById<View>(R.id.gap)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<View>(R.id.gap)?.visibility = View.GONE
        }
    }

    private fun openDefaultRoute() {
        RouteUtil.open(requireActivity(), StringFog.decrypt(""))
        // Cleared after opening so a later verification event cannot reuse the marker.
        selectedPlatform = null
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return FragmentAnimationUtil.createVerticalTransitAnimation(
            requireActivity(),
            this.tag,
            transit,
            enter,
            nextAnim
        )
    }

    override fun isDialogStyle(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun syncUserInfo() {
        // The user id may be null when there is no account. The result comes back through
        // syncUserInfoResultLiveData, which setup observes.
        thirdPartyViewModel.syncUserInfo(accountInfo?.getUserId(), StringFog.decrypt(""), false)
    }

    /**
     * Landscape drawer with items 0 (user center) and 1 (switch account), plus item 2 (settings)
     * only when isSecurityPwdRequired is true.
     */
    private inner class DrawerAdapter : RecyclerView.Adapter<BaseViewHolder>() {

        var selectedIndex: Int = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val view: View = LayoutInflater.from(context).inflate(R.layout.uc_main_left_list_item, parent, false)
            return object : BaseViewHolder(view) {}
        }

        @SuppressLint("RecyclerView")
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            when (position) {
                0 -> {
                    holder.setImageSrc(R.drawable.uc_main_item_user_center_selector, R.id.ivIcon)
                    holder.setRedHotVisible(View.INVISIBLE, R.id.ivRed)
                    holder.setText(R.string.sdk_uc_usercenter_tab_title, R.id.tvName)
                }
                1 -> {
                    holder.setImageSrc(R.drawable.uc_main_item_switch_selector, R.id.ivIcon)
                    holder.setRedHotVisible(View.INVISIBLE, R.id.ivRed)
                    holder.setText(R.string.sdk_switch_account_button, R.id.tvName)
                }
                else -> {
                    holder.setImageSrc(R.drawable.uc_main_item_setting_selector, R.id.ivIcon)
                    holder.setText(R.string.sdk_uc_setup_tab_title, R.id.tvName)
                    // Only the settings item can show the red dot, and only when the account flags
                    // it.
                    holder.setRedHotVisible(if (accountInfo != null && accountInfo!!.isShowRedHot) View.VISIBLE else View.INVISIBLE, R.id.ivRed)
                }
            }

            holder.itemView.isSelected = selectedIndex == position
            holder.itemView.setOnClickListener {
                // Tapping the item that is already selected is ignored, so its sub-fragment is not
                // reopened.
                if (selectedIndex == position) {
                    return@setOnClickListener
                }
                when (position) {
                    0 -> {
                        selectItem(position)
                        RouteUtil.openSubFragment(
                            this@UserCenterFragment,
                            StringFog.decrypt(""),
                            R.id.flContainer
                        )
                    }
                    1 -> {
                        selectItem(position)
                        RouteUtil.openSubFragment(
                            this@UserCenterFragment,
                            StringFog.decrypt(""),
                            R.id.flContainer
                        )
                    }
                    else -> {
                        selectItem(position)
                        // Leaving settings does not reset this background; only the header
                        // button's visibility changes on rebind.
                        setRightButtonBackground(R.drawable.uc_header_help_faq)
                        RouteUtil.openSubFragment(
                            this@UserCenterFragment,
                            StringFog.decrypt(""),
                            R.id.flContainer
                        )
                    }
                }
            }
            // Runs for every bound row, so the header button ends up shown only while settings
            // (index 2) is selected.
            if (selectedIndex == 2) {
                showRightButton()
            } else {
                hideRightButton()
            }
        }

        override fun getItemCount(): Int {
            // Example: with no passport, no account-delete config and no channel binding with an
            // enabled security password, the count is 2 and the settings row is not shown.
            return if(isSecurityPwdRequired()) 3 else 2
        }

        private fun selectItem(selectedIndex: Int) {
            this.selectedIndex = selectedIndex
            // A full refresh rebinds every row so the old selection loses its selected state and
            // the header button is re-evaluated.
            notifyDataSetChanged()
        }
    }

    /**
     * Lazy, so setupLandscapeDrawer and refreshAccountViews share one adapter instance, and the
     * selection survives refreshes.
     */
    private val drawAdapter by lazy {
        DrawerAdapter()
    }

    private fun getDrawerAdapter(): DrawerAdapter{
        return drawAdapter
    }

    private fun setupLandscapeDrawer() {
        if (isLandscape()) {
            // The header button starts hidden with no background until the drawer's binding
            // decides its state.
            hideRightButton()
            setRightButtonBackground(null)

            RouteUtil.openSubFragment(this, StringFog.decrypt(""), R.id.flContainer)
            view?.findViewById<RecyclerView>(R.id.rvDrawer)?.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            view?.findViewById<RecyclerView>(R.id.rvDrawer)?.adapter = getDrawerAdapter()
        }
    }

    // Without account info the user is treated as a guest
    private fun isGuest(): Boolean {
        return accountInfo == null || accountInfo?.isGuest == true
    }

    private fun refreshAccountViews(initSelection: Boolean) {
        view?.findViewById<EmailAccountStatusView>(R.id.llEmail)?.setAccountInfo(accountInfo)

        // bind hint
        view?.findViewById<TextView>(R.id.tvBindHint)?.visibility = if(isGuest()) View.VISIBLE else View.GONE

        //三方授权login集成
        if (LoginTypeMananger.hasThirdPartyIntegrated()) {
            initThirdParties()
        }

        // When the settings entry is required, the button is shown; in portrait the account's
        // red-dot state is also applied to it.
        if (isSecurityPwdRequired()) {
            showRightButton()
            if (!isLandscape()) {
                setRedHodStatus(accountInfo)
            }
        } else {
            hideRightButton()
        }

        if(isLandscape()) {
            // Rebinds the drawer so the settings item and its red dot follow the new account info.
            getDrawerAdapter().notifyDataSetChanged()
        }
    }

    private val passportIntegrated: Boolean = LoginTypeMananger.hasPassportIntegrated()

    /**
     * Ignores taps while offline. Otherwise it stores the platform and either opens verification
     * or binds directly.
     */
    private val thirdPartyClickListener = object : ItemClickListener<LoginTypeInfo> {
        override fun onItemClicked(position: Int, info: LoginTypeInfo) {
            if(!isNetworkConnected())  {
                return
            }
            selectedPlatform = info.platform
            if (SecurityPwdManager.getInstance()!!.isSecurityPwdSwitchChecked()) {
                openRouteWithBundle()
            } else {
                loginWithSelectedPlatform()
            }
        }
    }

    private fun loginWithSelectedPlatform() {
        // A throttled click returns before selectedPlatform is cleared, so the pending platform
        // stays set.
        if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
            return
        }
        val platform: String? = selectedPlatform
        if (!platform.isNullOrEmpty()) {
            thirdPartyViewModel.bindThirdPartyAccount(
                requireActivity(), platform,
                accountInfo?.getUserId()
            )
        }
        // Cleared whether or not a bind started, so the next verification event does not repeat
        // it.
        selectedPlatform = null
    }

    private fun initThirdParties() {
        if(passportIntegrated) {
            view?.findViewById<TextView>(R.id.tvThirdLabel)?.visibility = View.VISIBLE
        }
        view?.findViewById<RecyclerView>(R.id.rvThird)?.visibility = View.VISIBLE

        view?.findViewById<RecyclerView>(R.id.rvThird)?.let {
            // Guests with passport get a horizontal strip, reversed when isRtl. Everyone else gets
            // a vertical list with spacing.
            if (isGuestWithPassport()) {
                it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, isRtl)
            } else {
                it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                // refreshAccountViews runs on every account change, and this guard keeps the
                // spacing decoration from being added again each time.
                if (it.itemDecorationCount == 0) {
                    it.addItemDecoration(
                        UCGridItemDecoration(
                            0,
                            resources.getDimension(R.dimen.uc_bind_third_party_item_vertical_space)
                                .toInt(), 1,
                            integratedThirdParties.size
                        )
                    )
                }

                // The section gets a top margin only for guests or when passport is integrated;
                // otherwise the margin is 0.
                val params = view?.findViewById<LinearLayout>(R.id.llThird)
                    ?.layoutParams as ViewGroup.MarginLayoutParams?
                params?.topMargin = if (isGuest() || passportIntegrated) resources.getDimension(
                    R.dimen.uc_bind_other_label_top_margin
                ).toInt() else 0
            }
            // A new adapter is built on each refresh, so it always receives the current
            // accountInfo and guest state.
            it.adapter = LoginTypeAdapter(requireContext(), accountInfo, integratedThirdParties, isGuestWithPassport(), LoginStyle.BIND, thirdPartyClickListener)
        }
    }

    private fun isGuestWithPassport(): Boolean {
        // A non-guest account always yields false. A missing or guest account yields whether
        // passport is integrated.
        if(accountInfo != null && !accountInfo!!.isGuest) {
            return false
        }
        return passportIntegrated
    }

    private fun openRouteWithBundle() {
        val bundle = Bundle()
        bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
        // Opens the verification route with a bundle entry. The result returns through
        // onVerifySecurityPwdSuccess.
        RouteUtil.open(requireActivity(), StringFog.decrypt(""), bundle)
    }

    // Whether the settings entry is shown in the drawer and header
    private fun isSecurityPwdRequired(): Boolean {
        return ServerConfigManager.getInstance().serverConfig.isAccountDeleteAndroid ||
                LoginTypeMananger.hasPassportIntegrated() ||
                accountInfo != null && accountInfo!!.hasBoundToChannel() && SecurityPwdManager.getInstance()!!.isSecurityPwdEnable()
    }

    override fun onVerifySecurityPwdSuccess(event: SecurityVerifyPasswordResult) {
        // Events from other fragment sources are ignored, so only verifications started from this
        // screen resume a flow.
        if(!TextUtils.equals(event.fragmentSource, StringFog.decrypt(""))) {
            return
        }
        if (event.verifySuccess) {
            // The marker set by the email-view click leads to the default route. Any other value
            // is treated as a platform to bind.
            if (selectedPlatform == StringFog.decrypt("")) {
                openDefaultRoute()
            } else {
                loginWithSelectedPlatform()
            }
        }
    }

}
