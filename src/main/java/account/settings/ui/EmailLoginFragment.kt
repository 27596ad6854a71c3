/*
 * Runs a login dialog that signs the user in with an email or mobile number and password, or hands
 * off to a third-party platform, and reuses a stored auto-login session when a known account is
 * chosen. setup picks the primary login type, shows either the third-party button or the email
 * area, pre-fills the account field, then wires the input and button handlers in setupListeners.
 * The fields accountName, userInfo, sessionUser, sessionToken and the two password flags are
 * written by applyUserInfo and cleared by the text and key handlers. The sign-in click reads them
 * to choose between session verification and a normal credential login, and results arrive through
 * loginOperationResult and onAccountInfoChanged.
 */
package account.settings.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserLoginCacheManager
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.defaultImportantForAutofill
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getScreenWidth
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.setImportantForAutofillNo
import com.ixriza.sdk.user.base.util.showResetPassword
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.ui.BaseLoginFragment
import com.ixriza.sdk.user.ui.ItemClickListener
import kotlinx.android.synthetic.main.uc_login_dialog_fragment.*
import uc.dialog.list.LoginTypeAdapter
import uc.dialog.list.LoginStyle

class EmailLoginFragment:BaseLoginFragment() {

    /**
     * Integrated login types; setup falls back to index 0 when no type can be resolved, and the
     * secondary third-party list is built from this by excluding entries with a matching order.
     */
    private var loginTypes = LoginTypeMananger.getIntegratedLoginTypeInfoList()

    /**
     * Account name whose stored session put the placeholder into the password field; null when no
     * session is in use, which turns off the restore logic in the after-text-changed handler.
     */
    private var accountName: String? = null
    private var userInfo: UserListInfo? = null
    /**
     * True while the password field holds the placeholder that stands for a stored session;
     * sign-in needs this and an exact match with defaultPassword to take the session path.
     */
    private var passwordFilled: Boolean = false
    private var sessionToken: String? = null
    private var sessionUser: String? = null
    /**
     * Marks a placeholder that the delete-key handler may wipe in one step, together with its
     * stored session.
     */
    private var passwordAutoFilled: Boolean = false

    /**
     * Placeholder text shown in the password field instead of a real password when a session
     * exists.
     */
    private var defaultPassword: String? = null

    override fun layoutId(): Int {
        return R.layout.uc_login_dialog_fragment
    }

    override fun setup() {
        super.setup()

        hideHeader()

        defaultPassword = getString(R.string.uc_default_password)
        // An absent or empty argument falls back to the last login type; a name that resolves to
        // no integrated type falls back to loginTypes[0], so that list must not be empty.
        var loginType = arguments?.getString(StringFog.decrypt("")).let {
            if(it.isNullOrEmpty()) {
                AccountManager.getInstance().lastLoginType
            } else {
                it
            }
        }.let {
            LoginTypeMananger.getIntegratedLoginTypeByName(it!!)
        }?: loginTypes[0]

        // A third-party primary type gets a button styled from its LoginTypeInfo resources that
        // starts that platform's login; any other type shows the email and password area instead.
        if(loginType.isThirdParty) {
            llThirdLogin?.visibility = View.VISIBLE
            llThirdLogin?.setBackgroundResource(loginType.normalBackground)
            ivIcon?.setImageResource(loginType.unBindIconRes)
            tvThirdLogin?.setTextColor(resources.getColorStateList(loginType.normalTextColor))
            tvThirdLogin?.setText(loginType.loginTextRes)
            llThirdLogin?.setOnClickListener {
                loginWithThird(loginType.platform)
            }
        } else {
            llEmailArea?.visibility = View.VISIBLE
        }

        // 改变logo顶部的边距
        if(isLandscape()) {
            // In both orientations the logo's top margin depends only on whether the primary type
            // is third-party.
            if(loginType.isThirdParty) {
                (ivLogo?.layoutParams as ViewGroup.MarginLayoutParams?)?.topMargin =
                    resources.getDimension(R.dimen.uc_login_dialog_logo_top_margin_third).toInt()
            } else {
                (ivLogo?.layoutParams as ViewGroup.MarginLayoutParams?)?.topMargin =
                    resources.getDimension(R.dimen.uc_login_dialog_logo_top_margin_email).toInt()
            }
        } else if(loginType.isThirdParty) {
            (ivLogo?.layoutParams as ViewGroup.MarginLayoutParams?)?.topMargin =
                resources.getDimension(R.dimen.uc_login_dialog_logo_top_margin_third).toInt()
        } else {
            (ivLogo?.layoutParams as ViewGroup.MarginLayoutParams?)?.topMargin =
                resources.getDimension(R.dimen.uc_login_dialog_logo_top_margin_email).toInt()
        }

        // 设置logo
        if(IxriZaCore.getChinaVersion()) {
            // The logo image is replaced only when getChinaVersion() reports true.
            ivLogo?.setImageResource(R.drawable.uc_login_dialog_logo_cn)
        }

        // 其他第三方登录方式
        loginTypes.filter { it.order != loginType.order }.let {
            // The remaining types are those whose order differs from the primary one, so order is
            // what tells login types apart here.
            setupThirdLogin(it)
        }

        // Pre-fill precedence: the first argument wins when non-empty, then the mobile number,
        // otherwise cached data is used.
        val emailWithMobile = arguments?.getString(StringFog.decrypt(""))
        val mobile = arguments?.getString(StringFog.decrypt(""))
        val encryptMobile = arguments?.getString(StringFog.decrypt(""))

        if(!emailWithMobile.isNullOrEmpty()) {
            llEmailName?.setEmail(emailWithMobile)
        } else if(!mobile.isNullOrEmpty()) {
            llEmailName?.setEmail(mobile)
            // The user entry is looked up by mobile and encrypted mobile; failing that, the stored
            // account is used only when both values match it.
            userInfo = llEmailName?.findUserInfo(mobile, encryptMobile)
            if(userInfo == null) {
                AccountManager.getInstance().accountFromSp?.let { accountInfo ->
                    if(accountInfo.mobile == mobile && accountInfo.encryptMobile == encryptMobile) {
                        this.userInfo = UserLoginCacheManager.parseUserInfo(accountInfo)
                    }
                }
            }
        } else {
            val lastLoginInfo = AccountManager.getInstance().accountFromSp

            // Without arguments, the stored last account is preferred; only when none exists does
            // the input view choose its own last-login entry.
            if(lastLoginInfo != null) {//首先使用账号信息中最近一次登录的用户
                this.userInfo = UserLoginCacheManager.parseUserInfo(lastLoginInfo)
                llEmailName?.setEmail(userInfo?.name)
            } else {//从模拟sp中查找选中最近一次的登录的用户
                userInfo = llEmailName?.selectedLastLoginUserInfo()
            }
        }

        setupListeners()
    }

    private fun setupListeners() {

        // The hint mentions mobile numbers only when both email and mobile login are integrated.
        if(LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated()) {
            llEmailName?.getEditText()?.setHint(getStringById(R.string.sdk_uc_email_mobile_inputbox))
        } else {
            llEmailName?.getEditText()?.setHint(getStringById(R.string.sdk_uc_email_inputbox))
        }

        // Picking a suggested account hides the keyboard and may place the session placeholder in
        // the password field through applyUserInfo.
        llEmailName?.setEmailSelectedListener(object : EmailInputView.EmailSelectedListener{
            override fun onEmailSelected(info: UserListInfo) {
                this@EmailLoginFragment.closeInput()
                applyUserInfo(info)
            }
        })

        llEmailName?.setEditTextAfterTextChanged(object :BaseInputView.EditTextAfterTextChanged{
            override fun onAfterTextChanged(s: String?) {
                if(accountName != null) {

                    if(!TextUtils.equals(llEmailName?.getEmail(), accountName) ) {
                        if(passwordFilled) { //清空自动填充
                            llEmailPwd?.setPassword(null)
                            passwordAutoFilled = false
                            passwordFilled = false
                        }
                    } else {
                        llEmailPwd?.setPassword(defaultPassword)
                        llEmailPwd?.clearFocus()
                        passwordFilled = true
                        passwordAutoFilled = true
                    }
                }

            }
        })

        llEmailName?.setEditTextFocusChangeListener(onEditTextFocusChangeListener)

        llEmailName?.setImeActionNext()

        // The IME next action on the name field moves focus to the password field.
        llEmailName?.setNextFocusEditText(llEmailPwd?.getEditText())

        llEmailPwd?.let {
            it.setToggleVisible(false)
            it.setDefaultVisible(false)
        }

        llEmailPwd?.setEditTextKeyListener(object : View.OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {

                // Delete on a placeholder clears the whole field at once, removes the stored
                // session for userInfo and nulls accountName, so retyping the name can no longer
                // restore it. Returning false lets the field still handle the key.
                if(keyCode == KeyEvent.KEYCODE_DEL) {//用户删除密码，清空自动填充的密码和标记
                    if(passwordAutoFilled) {
                        llEmailPwd.setPassword("")
                        passwordAutoFilled = false
                        passwordFilled = false
                        removeAutoLoginSession(userInfo)
                        accountName = null
                    }
                    llEmailPwd?.setEditTextRequestFocus()
                }
                return false
            }
        })

        llEmailPwd?.setEditTextFocusChangeListener(onEditTextFocusChangeListener)

        llEmailPwd?.setImeActionDoneAndRelatedButton(btnSignIn)

        // The button starts disabled and is linked to both edit texts below.
        btnSignIn?.isEnabled = false

        btnSignIn?.addRelatedEditText(llEmailName?.getEditText())

        btnSignIn?.addRelatedEditText(llEmailPwd?.getEditText())

        btnSignIn?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                closeInput()
                //用户输入或自动填充账号 ，密码
                val name = llEmailName?.getEmail()
                val pwd = llEmailPwd?.getPassword()

                var isEmail = false
                // The mobile path is taken only when mobile login is integrated and
                // CheckUtil.isNumberOrStar accepts the name; otherwise the input is validated as
                // an email. A failed check returns before any login call.
                if(LoginTypeMananger.hasMobileIntegrated() && CheckUtil.isNumberOrStar(name)) { //手机账号登录
                    name?.toLongOrNull()
                    if(!CheckUtil.checkLoginForMobile(requireActivity(), name, pwd, false)) return //login failure
                } else {//邮箱登录
                    if(!CheckUtil.checkLoginForEmail(requireActivity(), name, pwd)) return
                    isEmail = true
                }



                // Session login needs both the flag and the untouched placeholder; if the user
                // typed something else, the credentials are sent instead.
                if(passwordFilled && TextUtils.equals(defaultPassword, pwd)) { //用户名，密码是自动填充的，表示使用sessionToken登录
                    // The session is verified with the name when it is a valid email, otherwise
                    // with the encrypted mobile of the selected entry.
                    val username = if(StringUtil.isEmailValid(name)) name else userInfo?.encryptMobile

                    emailViewModel?.verifySessionId(activity, username,sessionUser, sessionToken, true, true)

                } else { //用户手动输入
                    // A manually typed password means the placeholder is no longer in use.
                    passwordAutoFilled = false

                    if(isEmail){//邮箱登录
                        emailViewModel.loginWithEmail(requireActivity(), name, pwd)
                    } else {//手机登录
                        // When the typed number equals the selected entry's name, its encrypted
                        // mobile is sent with the flag false; any other number is sent as typed
                        // with the flag true.
                        if(TextUtils.equals(name, userInfo?.name)) {//找到名为name的userInfo(模拟sp中)
                            mobileViewModel.loginMobile(requireActivity(),
                                false, "", userInfo?.encryptMobile, pwd)
                        } else {//用户并没有从模拟sp中选择手机号，直接传入name
                            mobileViewModel.loginMobile(requireActivity(),
                                true, "", name, pwd)
                        }

                    }
                }
            }
        })

        tvReg?.setOnClickListener {
            //横屏时隐藏当前登录界面
            if( isLandscape()) {
                // In landscape this dialog is hidden before the target screen is opened.
                hide()
            }
            RouteUtil.open(requireActivity(), StringFog.decrypt("") )
        }

        tvForget?.setOnClickListener {
            val args = Bundle()
            val name = llEmailName?.getEmail()
            // An empty name adds no account arguments; a non-email name is sent as a mobile
            // number, with its encrypted form only when it matches the selected entry, and an
            // empty string when that entry has none.
            if( !name.isNullOrEmpty()) {

                if(StringUtil.isEmailValid(name)) {//邮箱
                    args.putString(StringFog.decrypt(""), name)
                } else {//手机
                    args.putString(StringFog.decrypt(""), name)
                    if(TextUtils.equals(name, userInfo?.name)) {
                        args.putString(StringFog.decrypt(""), userInfo?.encryptMobile?: "")
                    }
                }
            }

            // This argument is added on every reset-password request, whatever was typed.
            args.putString(StringFog.decrypt(""), StringFog.decrypt(""))

            //横屏时隐藏当前登录界面
            if( isLandscape()) {
                hide()
            }

            showResetPassword(args)
        }
    }

    /**
     * Shows the label and horizontal list of secondary login types; an empty list leaves their
     * visibility unchanged, and each call installs a new adapter.
     */
    private fun setupThirdLogin(loginTypeList: List<LoginTypeInfo>) {
        if(loginTypeList.isNotEmpty()) {
            tvThirdLabel?.visibility = View.VISIBLE
            rvThird?.visibility = View.VISIBLE
        }
        rvThird?.apply {
            // Item order is reversed when isRtl is true.
            layoutManager = LinearLayoutManager(this@EmailLoginFragment.context, RecyclerView.HORIZONTAL, isRtl)
            val adapter =  LoginTypeAdapter(requireContext(), accountInfo, loginTypeList, true, LoginStyle.LOGIN, object :
                ItemClickListener<LoginTypeInfo> {
                override fun onItemClicked(position: Int, info: LoginTypeInfo) {
                    // The passport item switches the dialog from the third-party button to the
                    // email area, applies the email logo margin and rebuilds the list without the
                    // type looked up by name; other items start that platform's login.
                    if(info.isPassport) {//隐藏第三方登录页面，显示邮箱登录页面

                        llThirdLogin?.visibility = View.GONE
                        llEmailArea?.visibility = View.VISIBLE

                        if( isLandscape()) {
                            (ivLogo?.layoutParams as ViewGroup.MarginLayoutParams?)?.topMargin =
                                this@EmailLoginFragment.resources.getDimension(R.dimen.uc_login_dialog_logo_top_margin_email).toInt()
                        } else {
                            (ivLogo?.layoutParams as ViewGroup.MarginLayoutParams?)?.topMargin =
                                this@EmailLoginFragment.resources.getDimension(R.dimen.uc_login_dialog_logo_top_margin_email).toInt()
                        }

                        val restList = loginTypes.filter {
                            it.order != LoginTypeMananger.getIntegratedLoginTypeByName(StringFog.decrypt(""))?.order
                        }

                        setupThirdLogin(restList)
                    } else {
                        //第三方登录
                        loginWithThird(info.platform)
                    }
                }
            } )
            this.adapter = adapter
        }
    }

    /**
     * Ignores a null entry, a null name, or a name already in the field, so choosing the same
     * account again keeps the current password state.
     */
    private fun applyUserInfo(info: UserListInfo?) {
        info?.name?.let {
            if(!TextUtils.equals(it, llEmailName?.getEmail())) {

                this.userInfo = info

                // The session string holds the user and token joined by a separator; a string
                // without the separator makes get(1) throw, and the catch deletes that stored
                // session.
                val session = getAutoLoginSession(info)

                if(TextUtils.isEmpty(session)) {
                    llEmailPwd?.setPassword(null)
                    passwordFilled = false
                } else {
                    try {
                        sessionUser = session?.split(StringFog.decrypt(""))?.toTypedArray()?.get(0)
                        sessionToken = session?.split(StringFog.decrypt(""))?.toTypedArray()?.get(1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        removeAutoLoginSession(info)
                    }

                    // A missing user or token part leaves the password empty and the session
                    // unused.
                    if(TextUtils.isEmpty(sessionUser) || TextUtils.isEmpty(sessionToken)) {
                        llEmailPwd?.setPassword(null)
                        passwordFilled = false
                    } else {
                        // Recording the name lets the after-text-changed handler restore or clear
                        // the placeholder as the name is edited.
                        accountName = it

                        llEmailPwd?.setPassword(defaultPassword)
                        llEmailPwd?.clearFocus()

                        passwordFilled = true
                        passwordAutoFilled = true

                    }
                }

            }
        }
    }

    /**
     * Any account info change closes this dialog.
     */
    override fun onAccountInfoChanged(accountInfo: AccountInfo?) {
        finish()
    }

    /**
     * State 1 starts the button's progress and state 4 only clears the password; every other state
     * stops the progress.
     */
    override fun loginOperationResult(loginState: Int) {
        when(loginState) {
            1 -> {
                btnSignIn?.start()
            }

            4 -> {
                llEmailPwd?.setPassword(null)
            }

            else -> {
                btnSignIn?.stop()
            }
        }
    }

    /**
     * Back presses are only logged, so they do not close this dialog here.
     */
    override fun handleBackPressed() {
        LogUtil.d(StringFog.decrypt(""))
    }

    /*
   * 忽略自动填充
   */
    override fun disableActivityImportantForAutofill() {
        // The activity's current autofill importance is saved before autofill is turned off for it
        // and its descendants; resetActivityImportantForAutofill puts back this saved value, so it
        // relies on this call having run first.
        activityImportantForAutofill = activity?.let {it.defaultImportantForAutofill }

        activity?.setImportantForAutofillNo(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS)
    }

    /*
    重置activity自动填充
    */
    override fun resetActivityImportantForAutofill() {
        activity?.setImportantForAutofillNo(activityImportantForAutofill)
    }

    /**
     * Landscape sizes the content panel and sets its background; portrait sizes the root view and
     * adds the mask color behind it.
     */
    override fun resetDimension() {
        if( isLandscape()) {
            llContent?.apply {
                layoutParams?.apply {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }

            llContent?.apply {
                layoutParams?.apply {
                    // Width is a share of screen width, truncated to pixels. Example: a
                    // 2400-pixel-wide screen at ratio 0.51 gives 1224.
                    val raio = if(isLandscape()) 0.51 else 0.91
                    width = (raio * (getScreenWidth(requireActivity()))).toInt()
                }
            }
            setContentBackground(R.drawable.uc_login_dialog_bg)
        } else {
            llRoot?.apply {
                layoutParams?.apply {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }

            llRoot?.apply {

                layoutParams?.apply {
                    // Example at ratio 0.91: a 1080-pixel-wide screen gives 982.8, truncated to
                    // 982.
                    val raio = if(isLandscape()) 0.51 else 0.91
                    width = (raio * (getScreenWidth(requireActivity()))).toInt()
                }
            }

            llRoot?.background = resources.getDrawable(R.drawable.uc_login_dialog_bg)

            setRootBackgroundColor(R.color.uc_dialog_mask)
        }
    }
}
