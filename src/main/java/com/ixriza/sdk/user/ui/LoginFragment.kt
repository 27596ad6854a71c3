/*
 * Builds the account login screen: setup wires the account and password inputs, the sign-in
 * button, the register and forgot-password links, the privacy view and a list of third-party login
 * types. Picking a saved account calls autoFillAccount, which loads a stored session and puts a
 * placeholder password in the field. From then on, selectedUser, accountName, autoLoginEnabled and
 * passwordAutoFilled hold that state, and the text watcher, the delete key, login() and the
 * reset-password observer read or clear it. login() validates the input, stops if the account is
 * already logged in, then sends either a session check or a password login to the email or mobile
 * view model. Guests and users with no account must confirm a dialog before any login or
 * registration goes ahead.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.util.cancelSaveAutofillDialog
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.defaultImportantForAutofill
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hideNavigation
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.util.setImportantForAutofillNo
import com.ixriza.sdk.user.base.util.showResetPassword
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailInputEnableAutofillView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordEnableAutofillView
import com.ixriza.sdk.user.base.widget.PrivacyAgreementAcceptView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.base.widget.UCGridItemDecoration
import com.ixriza.sdk.user.viewmodels.PrivacyAgreementViewModel
import uc.dialog.list.LoginTypeAdapter
import uc.dialog.list.LoginStyle
import kotlin.collections.List
import kotlin.lazy

open class LoginFragment : BaseLoginFragment() {

  /**
   * Account last chosen through autoFillAccount; while the input still equals its name, login and
   * forgot-password use its encryptMobile instead of the typed text.
   */
  private var selectedUser: UserListInfo? = null
  /**
   * Name whose saved session is loaded. The text watcher compares the input with it, and null
   * turns that watcher off. The delete key sets it to null, and a reset of this account's password
   * sets it to "".
   */
  private var accountName: String? = null
  /**
   * First part of the split saved session; passed to verifySessionId together with autoLoginToken.
   */
  private var autoLoginUid: String? = null
  private var autoLoginToken: String? = null
  /**
   * True while the password field holds defaultPassword for an account with a usable session;
   * login() then verifies the session instead of sending a password.
   */
  private var autoLoginEnabled = false
  /**
   * Marks the password field as holding the placeholder, so the first delete press clears the
   * whole field rather than one character.
   */
  private var passwordAutoFilled = false
  private var defaultPassword: String? = null
  /**
   * Third-party login types; when the list is empty, initThirdParties is never called and no
   * third-party list is set up.
   */
  var thirdPartyTypes: List<LoginTypeInfo> = LoginTypeMananger.getIntegratedThirdParties()

  /**
   * Read once when the fragment is built. It chooses between the email area with a horizontal
   * third-party row and a vertical third-party list without the email area.
   */
  val hasPassportIntegrated = LoginTypeMananger.hasPassportIntegrated()

  override fun isDialogStyle() = false

  override fun setup() {
    super.setup()
    setTitle(getString(R.string.sdk_switch_account_for_email_title))

    // In landscape the root and content backgrounds are both cleared.
    if (isLandscape()){
      setRootBackground(null)
      setContentBackgroundColor(null)
    }

    if (IxriZaCore.getChinaVersion()) {
      view?.findViewById<ImageView>(R.id.ivLogo)?.setImageResource(R.drawable.uc_common_logo_cn)
    }

    view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
      cancelSaveAutofillDialog()
      finish()
    }

    // Must be read before the text watcher below, which writes this value into the password field.
    defaultPassword = getString(R.string.uc_default_password)
    initEmailInput()
    view?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setEditTextAfterTextChanged(
      object : BaseInputView.EditTextAfterTextChanged {
        // If the user edits the account and types the session account's name again, the
        // placeholder comes back and auto-login is armed again. Any other text clears the
        // password, but only if auto-login was armed. accountName is kept, so typing the name
        // again turns auto-login back on.
        override fun onAfterTextChanged(s: String?) {
          if (accountName == null) {
            return
          }

          if (TextUtils.equals(view?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.getEmail(), accountName)) {
            view?.findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)?.setPassword(defaultPassword)
            view?.findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)?.clearFocus()
            autoLoginEnabled = true
            passwordAutoFilled = true
          } else {
            if (autoLoginEnabled) {
              view?.findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)?.setPassword(null)
              passwordAutoFilled = false
              autoLoginEnabled = false
            }
          }
        }
      })
    view?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setEditTextFocusChangeListener(onEditTextFocusChangeListener)
    view?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setImeActionNext()
    view?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setNextFocusEditText(
      view?.findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)?.getEditText()
    )
    view?.findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)?.setDefaultVisible(false)
    view?.findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)?.setToggleVisible(false)
    view?.findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)?.setEditTextKeyListener(
      View.OnKeyListener { _, keyCode, _ ->
        if (keyCode == KeyEvent.KEYCODE_DEL) {
          // Delete on the placeholder empties the field, disarms auto-login, removes
          // selectedUser's saved session and nulls accountName, so the watcher stops putting the
          // placeholder back. The listener returns false, so the key press still reaches the edit
          // text.
          if (passwordAutoFilled) {
            view?.findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)?.setPassword("")
            passwordAutoFilled = false
            autoLoginEnabled = false
            removeAutoLoginSession(selectedUser)
            accountName = null
          }
          view?.findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)?.setEditTextRequestFocus()
        }
        false
      })
    view?.findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)?.setEditTextFocusChangeListener(onEditTextFocusChangeListener)
    view?.findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)?.setImeActionDoneAndRelatedButton(view?.findViewById<SendButton>(R.id.btnSignIn))

    if (thirdPartyTypes.isNotEmpty()) {
      initThirdParties()
    }

    initRegAndForgot()
    // The privacy view is shown only when the shared view model reports its layout as visible; the
    // view model is set on it in either case.
    view?.findViewById<PrivacyAgreementAcceptView>(R.id.privacyTermsLy)?.visibility = if(privacyAgreementViewModel.isPrivacyAgreementLayoutVisible()) View.VISIBLE else View.GONE
    view?.findViewById<PrivacyAgreementAcceptView>(R.id.privacyTermsLy)?.setViewModel(privacyAgreementViewModel)

    // Without the email area, a visible privacy view gets a bottom margin from resources. If the
    // layout params are not LinearLayout params, the as? cast gives null and the margin is left as
    // it is.
    if (!hasPassportIntegrated && view?.findViewById<PrivacyAgreementAcceptView>(R.id.privacyTermsLy) != null &&
      view?.findViewById<PrivacyAgreementAcceptView>(R.id.privacyTermsLy)?.visibility == View.VISIBLE) {
      (view?.findViewById<PrivacyAgreementAcceptView>(R.id.privacyTermsLy)
        ?.layoutParams as? LinearLayout.LayoutParams)?.bottomMargin =
        resources.getDimension(R.dimen.uc_bind_switch_account_label_bottom_padding).toInt()
    }

    // Both view models feed one observer, so a password reset started from either the email or the
    // mobile path puts the user name back in the account input.
    emailViewModel.resetPasswordLiveData.observe(this, resetPasswordObserver)
    mobileViewModel.resetPasswordLiveData.observe(this, resetPasswordObserver)
  }

  override fun layoutId(): Int {
    return R.layout.uc_login_fragment
  }

  /**
   * State 1 starts the sign-in button. State 4 only clears the password and leaves the button
   * alone. Any other value stops the button.
   */
  override fun loginOperationResult(loginResultState: Int) {
    when (loginResultState) {
      1 -> view?.findViewById<SendButton>(R.id.btnSignIn)?.start()
      4 -> view?.findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)?.setPassword(null)
      else -> view?.findViewById<SendButton>(R.id.btnSignIn)?.stop()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun resetActivityImportantForAutofill() {
    activity?.let {
      it.setImportantForAutofillNo(activityImportantForAutofill)
    }
  }

  /**
   * Saves the activity's current autofill setting in activityImportantForAutofill before excluding
   * all descendants from autofill; resetActivityImportantForAutofill passes that saved value back.
   */
  override fun disableActivityImportantForAutofill() {
    activityImportantForAutofill = activity?.defaultImportantForAutofill
    activity?.setImportantForAutofillNo(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS)
  }

  /**
   * 初始化邮箱登录的输入框
   */
  private fun initEmailInput() {
    // 登录按钮初始不可用
    view?.findViewById<SendButton>(R.id.btnSignIn)?.setEnabled(false)
    // Both edit texts are registered with the sign-in button, which starts out disabled.
    view?.findViewById<SendButton>(R.id.btnSignIn)?.addRelatedEditText(view?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.getEditText())
    view?.findViewById<SendButton>(R.id.btnSignIn)?.addRelatedEditText(view?.findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)?.getEditText())

    // The email area appears only with passport login. The hint mentions mobile only when email
    // and mobile login are both integrated.
    if (hasPassportIntegrated) {
      view?.findViewById<LinearLayout>(R.id.llEmailArea)?.visibility = View.VISIBLE
      view?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.getEditText()?.hint =
        if (LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated()) getStringById(
          R.string.sdk_uc_email_mobile_inputbox
        ) else getStringById(
          R.string.sdk_uc_email_inputbox
        )

      view?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setEmailSelectedListener(
        object :
          EmailInputView.EmailSelectedListener {
          // Choosing an account from the input's list hides the keyboard and then tries to fill a
          // saved session.
          override fun onEmailSelected(info: UserListInfo) {
            closeInput()

            autoFillAccount(info)
          }

        })
    }

    // The checks run in order: hide the keyboard, require a network, require accepted privacy
    // terms if that view exists, and ask guests or users with no account to confirm. Only then
    // does login run.
    view?.findViewById<SendButton>(R.id.btnSignIn)?.setOnClickListener {
      closeInput()

      if (!isNetworkConnected()) {
        return@setOnClickListener
      }

      if (view?.findViewById<PrivacyAgreementAcceptView>(R.id.privacyTermsLy) != null &&
        view?.findViewById<PrivacyAgreementAcceptView>(R.id.privacyTermsLy)?.isAcceptPrivacyTerms() == false) {
        return@setOnClickListener
      }

      if (isGuestOrNoAccount()) {
        showPlatformLoginTip(callback = {
          login()
        })
        return@setOnClickListener
      }

      login()
    }
  }

  private fun initRegAndForgot() {
    //注册
    view?.findViewById<TextView>(R.id.tvReg)?.setOnClickListener {
      closeInput()

      // Both branches open the same route; guests or users with no account first confirm a dialog
      // with a message about starting a new game.
      if (isGuestOrNoAccount()) {
        showPlatformLoginTip(R.string.sdk_start_a_new_game_for_no_data_tooltip, callback = {
          RouteUtil.open(requireActivity(), StringFog.decrypt(""))
        })
      } else {
        RouteUtil.open(requireActivity(), StringFog.decrypt(""))
      }
    }

    //忘记密码
    view?.findViewById<TextView>(R.id.tvForget)?.setOnClickListener {
      closeInput()

      val bundle = Bundle()
      // A blank input sends an empty bundle. A valid email is stored under one key. Any other text
      // is stored under another key, and if it equals selectedUser's name, that user's
      // encryptMobile is added too, or "" when it is null.
      val identifier = view?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.getEmail()
      if (!identifier.isNullOrEmpty()) {
        if (StringUtil.isEmailValid(identifier)) {
          bundle.putString(StringFog.decrypt(""), identifier)
        } else {
          bundle.putString(StringFog.decrypt(""), identifier)
          if (TextUtils.equals(identifier, selectedUser?.name)) {
            bundle.putString(StringFog.decrypt(""), selectedUser?.encryptMobile ?: "")
          }
        }
      }

      showResetPassword(bundle)
    }
  }

  /**
   * 游客或未登录时返回 true
   */
  private fun isGuestOrNoAccount(): Boolean {
    // True when there is no account info or the account is a guest.
    return accountInfo == null || accountInfo?.isGuest == true
  }

  /**
   * A click that ThrottlerFastClicksHelper rejects shows nothing, and the callback is not run. The
   * callback runs only on confirm; cancel and dismiss both hide the navigation bar.
   */
  private fun showPlatformLoginTip(stringRes: Int = R.string.sdk_switch_account_for_no_data_tooltip, callback: (() -> Unit)?) {
    if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
      return
    }

    val tipDialog = UCCommonTipDialog()
    // 标题
    tipDialog.setTitle(true, getStringById(R.string.sdk_warning_title))
    // 正文
    tipDialog.setMessage(getStringById(stringRes))
    // 添加按钮
    tipDialog.setPositiveButton(getStringById(R.string.sdk_confirm_button)) {
      callback?.invoke()
    }
    tipDialog.setNegativeButton(getStringById(R.string.sdk_cancel_button)) {
      // 取消时隐藏导航栏
      hideNavigation()
    }

    tipDialog.setOnDismissCallback {
      hideNavigation()
    }
    tipDialog.show(requireActivity())
  }

  private fun login() {
    var account = view?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.getEmail()
    val password = view?.findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)?.getPassword()

    val singleLogin: Boolean
    if (LoginTypeMananger.hasMobileIntegrated() && CheckUtil.isNumberOrStar(account)) {
      account?.let { it.toLongOrNull() }
      singleLogin = false
      // 手机号
      if (!CheckUtil.checkLoginForMobile(
          requireActivity(),
          account,
          password,
          false
        )
      ) return
    } else {
      // 邮箱
      if (!CheckUtil.checkLoginForEmail(
          requireActivity(),
          account,
          password
        )
      ) return
      singleLogin = true
    }

    // 判断是否已经登录
    val loginedAccount = AccountManager.getInstance().getLoginedAccount()
    // Three comparisons are made: the input against the logged-in name, the input against the
    // logged-in mobile, and encryptMobile(input) against the stored encrypted mobile. Any match
    // shows the email or mobile "already logged in" toast, chosen by singleLogin, and stops.
    if (TextUtils.equals(account, loginedAccount?.name) || TextUtils.equals(account, loginedAccount?.mobile)
      || TextUtils.equals(encryptMobile(account), loginedAccount?.encryptMobile)
    ) {
      if (singleLogin) {
        ToastUtil.showToastLong(requireActivity(), R.string.sdk_email_is_logged_in_tooltip)
      } else {
        ToastUtil.showToastLong(requireActivity(), R.string.sdk_mobile_is_logged_in_tooltip)
      }
      return
    }

    // 登录操作
    if (autoLoginEnabled && TextUtils.equals(defaultPassword, password)) {
      // 默认密码，使用保存的会话登录
      // 确定请求接口的参数，邮箱或者加密的手机号
      if (!StringUtil.isEmailValid(account)) {
        account = selectedUser?.encryptMobile
      }
      emailViewModel?.verifySessionId(activity, account, autoLoginUid, autoLoginToken, true, true)
    } else {
      // A real password was typed, so the placeholder flag is dropped before the password request.
      passwordAutoFilled = false
      if (singleLogin) {
        emailViewModel.loginWithEmail(requireActivity(), account, password)
      } else {
        // 手机号登录
        if (TextUtils.equals(account, selectedUser?.name)) {
          mobileViewModel.loginMobile(
            requireActivity(),
            false,
            "",
            selectedUser?.encryptMobile
            , password
          )
        } else {
          mobileViewModel.loginMobile(requireActivity(), true, "", account, password)
        }
      }
    }
  }

  /**
   * Does nothing for a null user or name, or when the input already shows that name. The saved
   * session is split: part 0 becomes the uid and part 1 the token. If the split yields too few
   * parts, get throws, and the catch removes the stored session. Auto-login is armed only when
   * both parts are non-empty.
   */
  private fun autoFillAccount(user: UserListInfo?) {
    user?.name?.let {
      if (TextUtils.equals(it, view?.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.getEmail())) {
        return
      }

      selectedUser = user
      val autoLoginSession = getAutoLoginSession(selectedUser!!)
      if (TextUtils.isEmpty(autoLoginSession)) {
        view?.findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)?.setPassword(null)
        autoLoginEnabled = false
      } else {
        // 拆分
        try {
          autoLoginUid =  autoLoginSession?.split(StringFog.decrypt(""))?.toTypedArray()?.get(0)
          autoLoginToken = autoLoginSession?.split(StringFog.decrypt(""))?.toTypedArray()?.get(1)
        } catch (e: Exception) {
          e.printStackTrace()
          removeAutoLoginSession(user)
        }
        // accountName is set only here, so the text watcher works only for an account whose
        // session was loaded successfully.
        if (!autoLoginUid.isNullOrEmpty() && !autoLoginToken.isNullOrEmpty()) {
          accountName = it
          view?.findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)?.setPassword(defaultPassword)
          view?.findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)?.clearFocus()
          autoLoginEnabled = true
          passwordAutoFilled = true
        } else {
          view?.findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)?.setPassword(null)
          autoLoginEnabled = false
        }
      }
    }
  }

  /**
   * Scoped to the activity, so fragments of the same activity share one privacy state.
   */
  val privacyAgreementViewModel : PrivacyAgreementViewModel by viewModels({ requireActivity() })

  // looked up in the current view, which is new each time the view is created again
  val rvThirdParty: RecyclerView? get() =
    if (hasPassportIntegrated) {
      // Each read also makes the chosen list visible.
      view?.findViewById<RecyclerView>(R.id.rvThirdRecycler)?.visibility = View.VISIBLE
      view?.findViewById<RecyclerView>(R.id.rvThirdRecycler)
    } else {
      view?.findViewById<RecyclerView>(R.id.rvThirdNoEmail)?.visibility = View.VISIBLE
      view?.findViewById<RecyclerView>(R.id.rvThirdNoEmail)
    }

  /**
   * The hint label is shown only with passport login. The horizontal row uses isRtl as its
   * reverse-layout flag. The vertical list adds its spacing decoration only when none exists yet,
   * so calling this again does not add more spacing.
   */
  open fun initThirdParties() {
    if (hasPassportIntegrated) {
      view?.findViewById<TextView>(R.id.tvThirdLabelHint)?.visibility = View.VISIBLE
    }

    val recyclerView = rvThirdParty
    if (recyclerView != null) {
      recyclerView.layoutManager = if (hasPassportIntegrated) {
        LinearLayoutManager(context, RecyclerView.HORIZONTAL, isRtl)
      } else {
        LinearLayoutManager(context, RecyclerView.VERTICAL, false)
      }
      if (!hasPassportIntegrated) {
        if (recyclerView.itemDecorationCount == 0) {
          recyclerView.addItemDecoration(
            UCGridItemDecoration(
              0,
              resources.getDimension(R.dimen.uc_bind_third_party_item_vertical_space).toInt(),
              1,
              thirdPartyTypes.size
            )
          )
        }
      }

      // The adapter gets itemClickListener, so item taps reach the handler below.
      recyclerView.adapter = LoginTypeAdapter(requireContext(), accountInfo, thirdPartyTypes, hasPassportIntegrated, LoginStyle.LOGIN, itemClickListener)
    }
  }

  /**
   * A passport item hides the third-party panel and shows the email area. Any other item passes
   * the same network, privacy and guest checks as sign-in, then calls loginWithThird with its
   * platform.
   */
  val itemClickListener = object : ItemClickListener<LoginTypeInfo> {

    override fun onItemClicked(pos: Int, data: LoginTypeInfo) {
      if (data.isPassport) {
        view?.findViewById<LinearLayout>(R.id.llThirdLogin)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.llEmailArea)?.visibility = View.VISIBLE
      } else {
        if (!isNetworkConnected()) {
          return
        }

        if (view?.findViewById<PrivacyAgreementAcceptView>(R.id.privacyTermsLy) != null &&
          view?.findViewById<PrivacyAgreementAcceptView>(R.id.privacyTermsLy)?.isAcceptPrivacyTerms() == false) {
          return
        }

        if (isGuestOrNoAccount()) {
          showPlatformLoginTip(callback = {
            loginWithThird(data.platform)
          })
          return
        }

        loginWithThird(data.platform)
      }
    }
  }

  /**
   * Acts only on a successful reset with a non-empty user name. If that user is the session
   * account, accountName becomes "" so the name no longer matches it, and the user name is then
   * put in the account input.
   */
  private val resetPasswordObserver = Observer<PassportResetPasswordResult> {
    if (it.isSuccess && it.userName?.isNotEmpty() == true) {
      if (TextUtils.equals(accountName, it.userName)) {
        accountName = ""
      }
      view?.findViewById<EmailInputView>(R.id.llEmailName)?.setEmail(it.userName)
    }
  }
}
