/*
 * Renders the account settings screen: email, mobile, login-password reset, security-password and
 * account-deletion rows, each shown or hidden from the current account info, login-type
 * integration and server config. The email and mobile refreshes compute a status and store it as
 * the row's view tag, and the red-dot and reset-password refreshes then read those tags, so the
 * email and mobile rows must be refreshed first. Sensitive actions are gated by the security
 * password: the clicked row id is parked in pendingActionId, the verify page is opened, and
 * onVerifySecurityPwdSuccess later replays the parked action. Row state is refreshed again from
 * LiveData observers, account-info callbacks and an EventBus event that is registered in onStart.
 */
package account.settings.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.serverconfig.ServerConfigManager
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserEventReportManager
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.ui.BaseUCFragment
import com.ixriza.sdk.user.ui.UserCenterFragment
import kotlinx.android.synthetic.main.uc_account_setting_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import uc.core.account.event.securitypwd.SecurityPwdSwitchEvent

class AccountSettingFragment : BaseUCFragment(), View.OnClickListener {

    /**
     * Status codes stored as the tag of rlEmail and rlMobile; the mobile row only ever uses
     * UNBOUND, NOT_INTEGRATED and VERIFIED.
     */
    private val STATUS_UNBOUND = 1
    private val STATUS_NOT_INTEGRATED = 2
    private val STATUS_VERIFIED = 3
    private val STATUS_UNVERIFIED = 4
    /**
     * Becomes true once emailVerifyLiveData emits; the back button then sets
     * syncAccountInfoLiveData to true before finishing.
     */
    private var emailAuthorized = false

    /** rlEmail/rlMobile/rlResetPwd 被点击时存储，等待验证安全密码成功后执行对应操作 */
    private var pendingActionId = View.NO_ID

    // ── 刷新入口 ─────────────────────────────────────────────────────

    private val refreshObserver = Observer<Boolean> { isSuccess ->
        if (isSuccess) {
            // Runs only for a successful bind result; the security-password and account-delete
            // rows are not refreshed here.
            refreshEmailRow()
            refreshMobileRow()
            refreshResetPwdRow()
            refreshRedDots()
        }
    }

    /**
     * The parameter is unused; every refresh reads the current info from accountViewModel instead.
     */
    override fun onAccountInfoChanged(accountInfo: AccountInfo?) {
        refreshEmailRow()
        refreshMobileRow()
        refreshResetPwdRow()
        refreshRedDots()
    }

    /**
     * In landscape the parent UserCenterFragment handles back; if the parent is of another type,
     * nothing happens.
     */
    override fun handleBackPressed() {
        if (isLandscape()) {
            (parentFragment as? UserCenterFragment)?.handleBackPressed()
        } else {
            super.handleBackPressed()
        }
    }

    // ── setup ────────────────────────────────────────────────────────

    override fun setup() {
        ivBack?.setOnClickListener {
            if (emailAuthorized) {
                emailViewModel.syncAccountInfoLiveData.value = true
            }
            finish()
        }
        // Landscape drops the header and both backgrounds; the right help button is shown only in
        // portrait.
        if (isLandscape()) {
            hideHeader()
            setRootBackground(null)
            setContentBackgroundColor(null)
        } else {
            showRightButton()
        }
        setTitle(getStringById(R.string.sdk_uc_bound_tab_title))
        ivRight.setImageResource(R.drawable.uc_header_help_faq)
        ivRight.setOnClickListener {
            openFaqQuestion(StringFog.decrypt(""))
        }

        rlResetPwd.setOnClickListener(this)

        // Email and mobile must come before reset-password and red dots, because the latter two
        // read the status tags with a non-null Int cast.
        refreshEmailRow()
        refreshMobileRow()
        refreshResetPwdRow()
        refreshRedDots()
        refreshSecurityPwdRow()
        refreshAccountDelete()

        switchSecurityPwd.setOnClickListener(this)
        // Blocks drag toggling, so the switch changes only through the click path in onClick.
        switchSecurityPwd.setOnTouchListener(MoveTouchListener())
        rlResetSecurityPwd.setOnClickListener(this)
        rlAccountDelete.setOnClickListener(this)
        // The result payload is ignored; the row is simply rebuilt from SecurityPwdManager.
        securityViewModel.securityPwdSwitchChangeLiveData.observe(this, Observer { result ->
            onSecurityPwdSwitched(
                result,
            )
        })

        emailViewModel.emailBindLiveData.observe(this, refreshObserver)
        mobileViewModel.getBindLiveData().observe(this, refreshObserver)
        emailViewModel.emailVerifyLiveData.observe(this, Observer { emailAuthorized = true })

        // Only results whose flag matches the one sent from the unverified email click are
        // handled; the account-delete flag then opens the delete dialog instead of continuing the
        // email flow.
        thirdPartyViewModel.syncUserInfoResultLiveData.observe(this, Observer {
            if (it.flag == StringFog.decrypt("")) {
                if (it.isAccountDelete) {
                    openAccountDeleteDialog()
                } else {
                    handleEmailClick()
                }
            }
        })
    }

    // ── Email 行 ─────────────────────────────────────────────────────
    private fun refreshEmailRow() {
        val info = accountViewModel.accountInfo
        tvEmail?.setText(info?.name)
        // Checks run in order, so an unintegrated email wins over everything. If info is null,
        // both `== false` tests fail and the row is treated as STATUS_VERIFIED.
        val status = when {
            !LoginTypeMananger.hasEmailIntegrated() -> STATUS_NOT_INTEGRATED
            info?.hasBoundEmail() == false -> STATUS_UNBOUND
            info?.hasEmailVerified() == false -> STATUS_UNVERIFIED
            else -> STATUS_VERIFIED
        }
        rlEmail?.setTag(status)

        when (status) {
            STATUS_UNBOUND -> {
                rlEmail?.setVisibility(View.VISIBLE)
                ivEmailArror?.visibility = View.VISIBLE
                tvUnCheckLabel.setText("")
                rlEmail?.setOnClickListener {
                    // 已绑定三方账号或手机：开启安全密码时需先验证
                    // 否则直接跳绑定页
                    val needVerify = info?.hasBoundOtherThirdParty() == true ||
                            info?.hasBoundMobile() == true
                    // With no other third-party login and no mobile bound, binding email skips the
                    // security password even when the switch is on.
                    if (needVerify && SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()) {
                        pendingActionId = R.id.rlEmail
                        openSecurityPwdVerify()
                    } else {
                        openEmailBind()
                    }
                }
            }

            STATUS_UNVERIFIED -> {
                // 先同步用户信息，结果回调中再决定后续流程
                rlEmail?.setVisibility(View.VISIBLE)
                ivEmailArror?.visibility = View.VISIBLE
                tvUnCheckLabel.setText(getStringById(R.string.sdk_uc_status_unverified_info))
                rlEmail?.setOnClickListener {
                    // Throttled so rapid taps send one sync; the row action continues in the
                    // syncUserInfoResultLiveData observer.
                    if (ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
                        thirdPartyViewModel.syncUserInfo(info?.userId, StringFog.decrypt(""))
                    }
                }
            }

            STATUS_VERIFIED -> {
                rlEmail?.setVisibility(View.VISIBLE)
                // A verified email shows no arrow and has no click action.
                ivEmailArror?.visibility = View.GONE
                rlEmail?.setOnClickListener(null)
                tvUnCheckLabel.setText("")
            }

            STATUS_NOT_INTEGRATED -> {
                rlEmail?.setVisibility(View.GONE)
                rlEmail?.setOnClickListener(null)
            }
        }
    }

    // ── Mobile 行 ────────────────────────────────────────────────────

    private fun refreshMobileRow() {
        val info = accountViewModel.accountInfo
        // Both parts present gives "44 123" for area code "44" and mobile "123"; otherwise only
        // the mobile, which may be null.
        tvMobile?.setText(
            if (!info?.areaCode.isNullOrEmpty() && !info?.mobile.isNullOrEmpty())
                "${info!!.areaCode} ${info.mobile}"
            else
                info?.mobile,
        )

        // Mobile has no unverified state: integrated and not unbound counts as verified, including
        // when info is null.
        val status = when {
            !LoginTypeMananger.hasMobileIntegrated() -> STATUS_NOT_INTEGRATED
            info?.hasBoundMobile() == false -> STATUS_UNBOUND
            else -> STATUS_VERIFIED
        }
        rlMobile?.setTag(status)

        when (status) {
            STATUS_UNBOUND -> {
                rlMobile?.setVisibility(View.VISIBLE)
                ivMobileArror?.setVisibility(View.VISIBLE)
                // Routed to onClick, where the security-password gate for mobile lives.
                rlMobile?.setOnClickListener(this)
            }

            STATUS_VERIFIED -> {
                rlMobile?.setVisibility(View.VISIBLE)
                ivMobileArror?.setVisibility(View.GONE)
                rlMobile?.setOnClickListener(null)
            }

            STATUS_NOT_INTEGRATED -> rlMobile?.setVisibility(View.GONE)
        }
    }

    // ── 未绑定红点 ───────────────────────────────────────────────────

    private fun refreshRedDots() {
        // INVISIBLE rather than GONE keeps the dot's space in the layout. Email shows a dot when
        // unbound or unverified, mobile only when unbound.
        val emailStatus = rlEmail?.getTag() as Int
        val mobileStatus = rlMobile?.getTag() as Int
        ivEmailRedDot?.setVisibility(
            if (emailStatus == STATUS_UNBOUND || emailStatus == STATUS_UNVERIFIED) View.VISIBLE else View.INVISIBLE
        )
        ivMobileRedDot?.setVisibility(
            if (mobileStatus == STATUS_UNBOUND) View.VISIBLE else View.INVISIBLE
        )
    }

    // ── 重置密码行 ───────────────────────────────────────────────────

    private fun refreshResetPwdRow() {
        val emailStatus = rlEmail?.getTag() as Int
        val mobileStatus = rlMobile?.getTag() as Int
        // Hidden only when neither channel is usable: email NOT_INTEGRATED (2) with mobile UNBOUND
        // (1) hides it, while email UNVERIFIED (4) keeps it visible.
        val hideResetPwd =
            (emailStatus == STATUS_UNBOUND || emailStatus == STATUS_NOT_INTEGRATED) &&
                    (mobileStatus == STATUS_UNBOUND || mobileStatus == STATUS_NOT_INTEGRATED)
        if (hideResetPwd) {
            rlResetPwd?.setVisibility(View.GONE)
        } else {
            rlResetPwd?.setVisibility(View.VISIBLE)
        }
    }

    // ── 安全密码行 ───────────────────────────────────────────────────

    private fun refreshSecurityPwdRow() {
        // When the feature is disabled, the switch, the reset row and the hint are all hidden,
        // whatever the switch preference is.
        if (SecurityPwdManager.getInstance().isSecurityPwdEnable()) {
            rlSecurityPwd?.setVisibility(View.VISIBLE)
            val isChecked = SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()
            switchSecurityPwd?.isChecked = isChecked
            if (isChecked) {
                rlResetSecurityPwd?.setVisibility(View.VISIBLE)
                tvSecurityPwdHint?.visibility = View.GONE
            } else {
                rlResetSecurityPwd?.setVisibility(View.GONE)
                tvSecurityPwdHint?.visibility = View.VISIBLE
            }
        } else {
            rlSecurityPwd?.setVisibility(View.GONE)
            rlResetSecurityPwd?.setVisibility(View.GONE)
            tvSecurityPwdHint?.visibility = View.GONE
        }
    }

    // ── 安全密码开关 ─────────────────────────────────────────────────

    /** switchSecurityPwd 点击：切换开关状态，上报事件并按新状态跳转对应页面 */
    private fun onSecurityPwdSwitchClick() {
        val sw = switchSecurityPwd ?: return
        // Sets the switch to the inverse of its current state, logs the click and opens a route
        // chosen by the state that results; the persisted preference is not changed here, and the
        // row is redrawn later by the switch LiveData or the EventBus event.
        val willBeChecked = !sw.isChecked
        sw.isChecked = willBeChecked
        if (sw.isChecked) {
            UserEventReportManager.getInstance()
                .logSecurityCodeClick(StringFog.decrypt(""), StringFog.decrypt(""))
            RouteUtil.open(requireActivity(), StringFog.decrypt(""))
        } else {
            UserEventReportManager.getInstance()
                .logSecurityCodeClick(StringFog.decrypt(""), StringFog.decrypt(""))
            RouteUtil.open(requireActivity(), StringFog.decrypt(""))
        }
    }

    /** 安全密码开关状态变更后刷新安全密码行 */
    private fun onSecurityPwdSwitched(result: SecurityPwdSwitchChangedResult) {
        refreshSecurityPwdRow()
    }

    private fun refreshAccountDelete() {
        // The row is shown only when the server config enables Android account deletion; this is
        // read once, during setup.
        val serverConfig = ServerConfigManager.getInstance().getServerConfig()
        rlAccountDelete?.apply {
            visibility = if (serverConfig.isAccountDeleteAndroid()) View.VISIBLE else View.GONE
        }
    }

    // ── 验证密码成功 ─────────────────────────────────────────────────

    override fun onVerifySecurityPwdSuccess(result: SecurityVerifyPasswordResult) {
        // Ignores results meant for other screens and failed verifications; both early returns
        // leave pendingActionId set.
        if (!TextUtils.equals(result.fragmentSource, StringFog.decrypt(""))) return
        if (!result.verifySuccess) return
        // Replays the action parked before verification; a bound but unverified email goes to
        // verification, any other email case goes to binding.
        when (pendingActionId) {
            R.id.rlResetPwd -> RouteUtil.open(requireActivity(), StringFog.decrypt(""))
            R.id.rlEmail -> {
                if (accountInfo?.hasBoundEmail() == true) {
                    if (accountInfo?.hasEmailVerified() != true) {
                        openEmailVerifyWithName()
                    } else {
                        openEmailBind()
                    }
                } else {
                    openEmailBind()
                }
            }

            R.id.rlMobile -> openMobileBind()
        }
        // Cleared so a later verification result from this screen cannot replay the same action.
        pendingActionId = View.NO_ID
    }

    private fun handleEmailClick() {
        val info = accountViewModel.accountInfo
        // Reached after a user-info sync; if the email turned out to be verified, the row is
        // redrawn and a toast confirms it instead of navigating.
        if (info != null && info.hasEmailVerified()) {
            // 邮箱已验证：刷新界面提示已验证
            refreshEmailRow()
            ToastUtil.showToastShort(
                requireContext(),
                getStringById(R.string.sdk_uc_verification_verified),
            )
        } else {
            // Same gate as the other rows, but without the bound-channel check: the switch alone
            // decides.
            if (SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()) {
                pendingActionId = R.id.rlEmail
                openSecurityPwdVerify()
            } else {
                openEmailVerifyWithName()
            }
        }
    }

    // ── Navigation helpers ──────────────────────────────────────────

    /** 跳转邮箱绑定 */
    private fun openEmailBind() {
        val args = Bundle()
        args.putInt(StringFog.decrypt(""), 1)
        RouteUtil.open(requireActivity(), StringFog.decrypt(""), args)
    }

    /** 跳转手机绑定 */
    private fun openMobileBind() {
        val args = Bundle()
        args.putInt(StringFog.decrypt(""), 2)
        RouteUtil.open(requireActivity(), StringFog.decrypt(""), args)
    }

    /** 跳转邮箱验证（携带邮箱地址） */
    private fun openEmailVerifyWithName() {
        val args = Bundle()
        // Passes the account name as the email to verify; it may be null when accountInfo is null.
        args.putString(StringFog.decrypt(""), accountInfo?.name)
        RouteUtil.open(requireActivity(), StringFog.decrypt(""), args)
    }

    /** 跳转安全密码验证页 */
    private fun openSecurityPwdVerify() {
        val args = Bundle()
        args.putString(StringFog.decrypt(""), StringFog.decrypt(""))
        RouteUtil.open(requireActivity(), StringFog.decrypt(""), args)
    }

    override fun isDialogStyle(): Boolean = false

    override fun layoutId(): Int {
        return R.layout.uc_account_setting_fragment
    }

    override fun onClick(v: View?) {
        // rlEmail is absent because its listeners are lambdas set per status in refreshEmailRow.
        when (v?.getId()) {
            R.id.switchSecurityPwd -> onSecurityPwdSwitchClick()

            R.id.rlResetPwd -> {
                // With the switch on, the reset opens only after security-password verification
                // succeeds.
                if (SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()) {
                    pendingActionId = R.id.rlResetPwd
                    openSecurityPwdVerify()
                } else {
                    RouteUtil.open(requireActivity(), StringFog.decrypt(""))
                }
            }

            R.id.rlResetSecurityPwd -> RouteUtil.open(requireActivity(), StringFog.decrypt(""))
            R.id.rlMobile -> {
                // 已绑三方或邮箱且开启安全密码时，绑定手机需先验证；否则直接跳绑定
                val needVerify = accountInfo?.hasBoundOtherThirdParty() == true || accountInfo?.hasBoundEmail() == true
                // Mirrors the email rule: verification is needed only when another third-party
                // login or an email is bound and the switch is on.
                if (needVerify && SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()) {
                    pendingActionId = R.id.rlMobile
                    openSecurityPwdVerify()
                } else {
                    openMobileBind()
                }
            }

            R.id.rlAccountDelete -> {
                openAccountDelete()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Registration happens in onStart and removal here; the isRegistered guards stop a double
        // registration and an unregister error across repeated start cycles.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Delivered on the main thread, so the row views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onSecurityPwdSwitchStatusChanged(event: SecurityPwdSwitchEvent?) {
        refreshSecurityPwdRow()
    }

    /**
     * 开关按钮的Touch事件监听器：拦截拖动（MOVE）事件
     */
    class MoveTouchListener : View.OnTouchListener {
        /**
         * Returning true for MOVE consumes drag events; all other events return false, so the
         * view's default handling still sees them and clicks still reach onClick.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean =
            event != null && event.actionMasked == MotionEvent.ACTION_MOVE
    }
}
