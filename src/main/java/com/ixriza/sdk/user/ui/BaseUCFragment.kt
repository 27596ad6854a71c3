/*
 * Base fragment for the user-centre screens: it inflates a shared shell layout, puts each
 * subclass's own layout into its ViewStub, and handles keyboard scrolling, notch padding, back
 * handling and dialog-style sizing for all of them. The first onViewCreated runs a one-time setup
 * guarded by isInitialized: it registers a display listener, inflates the stub and starts
 * observing the activity-scoped view models. It then calls initCommonViews, setup, resetDimension,
 * handleNotchScreen and observeInputMethodStatus in that order. Subclasses react through the open
 * no-op hooks instead of observing LiveData themselves. Every back path goes through one
 * AtomicBoolean gate, so handleBackPressed runs once per resume unless the press only closes the
 * keyboard.
 */
package com.ixriza.sdk.user.ui

import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.annotation.ColorRes
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import sdk.base.service.core.locator.ServiceLocator

import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.notch.InnerNotchScreenUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.service.provider.SocialActionProviderService
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.LoginManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.util.FragmentAnimationUtil
import com.ixriza.sdk.user.base.util.ScreenUtil
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.encrypt
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getScreenWidth
import com.ixriza.sdk.user.base.util.hideNavigation
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.InterceptKeyEventLinearLayout
import com.ixriza.sdk.user.viewmodels.AccountViewModel
import com.ixriza.sdk.user.viewmodels.CountryViewModel
import com.ixriza.sdk.user.viewmodels.EmailViewModel
import com.ixriza.sdk.user.viewmodels.MobileViewModel
import com.ixriza.sdk.user.viewmodels.SecurityPasswordViewModel
import com.ixriza.sdk.user.viewmodels.ThirdPartyViewModel

import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseUCFragment : BaseFragment() {
    companion object {
        /**
         * Shared by every instance and created with the no-argument constructor, so it is bound to
         * the Looper of the thread that first initialises the companion; display callbacks are
         * delivered there.
         */
        private val handler = Handler()
    }

    /**
     * Read once during the first onViewCreated and added to the keyboard scroll offset only in
     * portrait.
     */
    private var navigationBarHeight = 0
    /**
     * Seeded from accountViewModel when the view is first set up, then overwritten by
     * accountInfoObserver on each LiveData emission.
     */
    var accountInfo: AccountInfo? = null
    var activityImportantForAutofill: Int? = null
    /**
     * Last offset computed by scrollRootViewWhenKeyBoardShow; while it is zero,
     * resetRootViewWhenKeyBoardHide does nothing.
     */
    private var rootViewScrollHeight = 0
    /**
     * Gate shared by the dispatcher callback and the root-view key listeners; the first back press
     * sets it true, and it is cleared in interceptBackEvent and when a press only closes the
     * keyboard.
     */
    private val atomicHandleCallback = AtomicBoolean(false)
    private var isFirstResume = true

    /**
     * Scoped to the activity rather than the fragment, so every fragment in the activity shares
     * these instances and their LiveData.
     */
    val thirdPartyViewModel: ThirdPartyViewModel by viewModels(
        ownerProducer = { requireActivity() })

    val accountViewModel: AccountViewModel by viewModels(
        ownerProducer = { requireActivity() })

    val emailViewModel: EmailViewModel by viewModels(
        ownerProducer = { requireActivity() })

    val securityViewModel: SecurityPasswordViewModel by viewModels(
        ownerProducer = { requireActivity() })

    val mobileViewModel: MobileViewModel by viewModels(
        ownerProducer = { requireActivity() })

    val countryViewModel: CountryViewModel by viewModels(
        ownerProducer = { requireActivity() })

    val isRtl by lazy {
        false
    }

    /**
     * Assigns the field before calling the hook, so subclasses can read either the argument or
     * accountInfo inside onAccountInfoChanged.
     */
    private val accountInfoObserver: Observer<AccountInfo?> = Observer {
        accountInfo = it
        onAccountInfoChanged(it)
    }

    private val thirdPartyOperationObserver = Observer<Boolean> { result ->
        onThirdPartyOperationResult(result)
    }

    private val securityPwdVerifyObserver = Observer<SecurityVerifyPasswordResult> {
        onVerifySecurityPwdSuccess(it)
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return FragmentAnimationUtil.createHorizontalTransitAnimation(
            requireActivity(),
            tag,
            transit,
            enter,
            nextAnim
        )
    }

    /**
     * Unregistration uses the same API-level check as registration, and any exception is only
     * logged so teardown continues.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideNavigation()
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                displayManager?.unregisterDisplayListener(displayListener)
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
    }

    open fun onAccountInfoChanged(accountInfo: AccountInfo?) {}

    open fun onThirdPartyOperationResult(result: Boolean) {}

    open fun onVerifySecurityPwdSuccess(result: SecurityVerifyPasswordResult) {}

    /**
     * Hides the soft keyboard whenever the fragment leaves the screen.
     */
    override fun onStop() {
        super.onStop()
        closeInput()
    }

    override fun onResume() {
        // Skipped on the first resume; later resumes, such as returning from another screen,
        // reapply the current game language before super.onResume.
        if (!isFirstResume) {
            // 重新设置游戏语言
            IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage())
        }
        super.onResume()
        hideNavigation()
        // Runs on every resume, so the back gate is re-armed each time the fragment becomes
        // visible again.
        interceptBackEvent()
        isFirstResume = false
    }

    override fun onDestroyView() {
        // Called before super so subclasses can restore autofill state while the view still
        // exists.
        resetActivityImportantForAutofill()
        super.onDestroyView()
    }

    open fun disableActivityImportantForAutofill() {}

    open fun resetActivityImportantForAutofill() {}

    internal val onEditTextFocusChangeListener: BaseInputView.EditTextFocusChangeListener =
        object : BaseInputView.EditTextFocusChangeListener {
            override fun onFocusChange(focus: Boolean) {
                // Scrolls only when the keyboard is already up; if focus comes first,
                // keyboardVisibleChanged does the scroll when the keyboard appears.
                if (focus && keyboardVisible) {
                    scrollRootViewWhenKeyBoardShow()
                }
            }
        }

    override fun keyboardVisibleChanged(keyboardVisible: Boolean) {
        if (mRootView != null) {
            if (keyboardVisible) {
                scrollRootViewWhenKeyBoardShow()
            } else {
                hideNavigation()
                resetRootViewWhenKeyBoardHide()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs once: after isInitialized is set, a recreated view skips all of this, and only the
        // autofill hook below runs every time.
        if (!isInitialized) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
            // 注册displayListener，用于处理刘海屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                displayManager?.registerDisplayListener(displayListener, handler)
            }
            accountInfo = accountViewModel.accountInfo
            // If the layout has no stub, the subclass layout is never inflated, but setup still
            // runs.
            val stub = requireView().findViewById(R.id.stub) as ViewStub?
            stub?.layoutResource = layoutId()
            stub?.inflate()

            listOf(accountViewModel.accountInfoLiveData).forEach {
                // Observed with the fragment itself as lifecycle owner, not viewLifecycleOwner.
                it.observe(this, accountInfoObserver)
            }

            listOf(thirdPartyViewModel.thirdPartyOperationResultLiveData).forEach {
                it.observe(this, thirdPartyOperationObserver)
            }

            listOf(securityViewModel.securityVerifyPwdLiveData).forEach {
                it.observe(this, securityPwdVerifyObserver)
            }

            // Throws if the fragment is not attached to an activity.
            navigationBarHeight = ScreenUtil.getNavigationBarHeight(activity!!)
            initCommonViews()
            // setup runs after the stub is inflated, so subclass views exist; resetDimension and
            // the notch padding run after it and can override its layout changes.
            setup()
            resetDimension()
            handleNotchScreen()
            observeInputMethodStatus()
            isInitialized = true
        }
        disableActivityImportantForAutofill()
    }

    /**
     * 仅UI
     */
    private fun initCommonViews() {
        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            // handleBackPressed also clicks this view, so a back press that isn't consumed by the
            // keyboard ends up here.
            finish()
        }
        if (isLandscape()) {
            // INVISIBLE keeps the title's space in the header, unlike GONE.
            hideTitle()
        }
    }

    /**
     * 处理刘海屏逻辑
     */
    private fun handleNotchScreen() {
        // Only a top-level fragment pads itself; child fragments rely on their parent's padding.
        if (parentFragment != null) return
        try {
            val notchProperty = InnerNotchScreenUtil.getNotchProperty(activity!!)
            if (notchProperty != null && notchProperty.isNotchScreen) {
                // The safe-inset padding applies only when the window extends into the notch area;
                // otherwise the content is already clear of it.
                if (!InnerNotchScreenUtil.isExtendNotchArea(activity!!))
                    return

                // 根据刘海屏安全区域设置root_layout的padding
                val safeInsetRect = notchProperty.getSafeInsetRect()
                if (isLandscape()) {
                    // In landscape dialog style no padding is applied, because the content is a
                    // centred panel.
                    if (!isDialogStyle()) {
                        mRootView?.setPadding(
                            safeInsetRect.left, safeInsetRect.top, safeInsetRect.right,
                            safeInsetRect.bottom
                        )
                        LogUtil.e(StringFog.decrypt("") + notchProperty.getSafeInsetRect())
                    }
                } else {
                    mRootView?.setPadding(
                        safeInsetRect.left, safeInsetRect.top, safeInsetRect.right,
                        safeInsetRect.bottom
                    )
                    LogUtil.e(StringFog.decrypt("") + notchProperty.getSafeInsetRect())
                }
            }
        } catch (throwable: Throwable) {
            // Any failure from the notch utilities is printed and ignored, so layout continues
            // without padding.
            throwable.printStackTrace()
        }
    }

    /**
     * Null below API 17, matching the API checks around register and unregister.
     */
    private val displayListener: DisplayListenerImpl? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayListenerImpl()
        } else null
    }

    private val displayManager: DisplayManager? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            requireActivity().getSystemService(StringFog.decrypt("")) as DisplayManager
        } else {
            null
        }
    }

    /**
     * Inner class so it can call handleNotchScreen; padding is recomputed whenever the display
     * changes, for example on rotation.
     */
    private inner class DisplayListenerImpl : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit

        override fun onDisplayChanged(displayId: Int) {
            // 显示变化时重新检测刘海属性
            handleNotchScreen()
        }
    }

    fun requestFocus() {
        mRootView?.run {
            // The root must be focusable and hold focus to receive key events; otherwise the key
            // listeners below never fire.
            isClickable = true
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            if (this is InterceptKeyEventLinearLayout) {
                setOnKeyBackListener(object : InterceptKeyEventLinearLayout.OnKeyBackListener {
                    override fun onKeyBack() {
                        if (atomicHandleCallback.compareAndSet(false, true)) {
                            handleBackPressed()
                        }
                    }
                })
            } else {
                // Consumes only the ACTION_UP of the back key; ACTION_DOWN returns false and
                // passes through.
                setOnKeyListener { v, keyCode, event ->
                    var result = false
                    if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        result = true
                        if (atomicHandleCallback.compareAndSet(false, true)) {
                            handleBackPressed()
                        }
                    }
                    result
                }
            }
        }
    }

    /**
     * Enabled from construction; the same instance is added again on each resume.
     */
    private val onBackPressedCallback = BackPressedHandler()

    fun interceptBackEvent() {
        atomicHandleCallback.set(false)
        // Tied to viewLifecycleOwner, so the dispatcher drops the callback when the view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressedCallback
        )
        requestFocus()
    }

    /**
     * EditText获取焦点时，手动调整RootView位置
     */
    private fun scrollRootViewWhenKeyBoardShow() {
        // Below API 28 the method returns at once and the root view is never scrolled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // 只针对API 28及以上版本处理
            return
        }
        if (mRootView == null) return
        // Local copy gives a stable non-null reference for the rest of the method.
        val mRootView = mRootView!!
        try {
            val view = mRootView.findFocus()
            if (view is EditText) {
                view.run {
                    val r = Rect()
                    mRootView.getWindowVisibleDisplayFrame(r)
                    val location = IntArray(2)
                    this.getLocationInWindow(location)
                    val height = this.height
                    // rootViewScrollHeight = 视图卷起的高度 + 输入框高度的一半 + 如果是竖屏则再加上底部NavigationBar的高度,
                    rootViewScrollHeight =
                        (location[1] + height - r.bottom + mRootView.scrollY)
                    if (isLandscape())
                        rootViewScrollHeight += height / 2
                    else
                        rootViewScrollHeight += navigationBarHeight + height / 2
                    // A field already above the keyboard gives a negative value, for example top
                    // 800 gives -500, then -330 after the portrait additions, so nothing scrolls.
                    if (rootViewScrollHeight > 0) {
                        // 给mRootView设置滚动高度
                        mRootView.scrollTo(0, rootViewScrollHeight)
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.e(StringFog.decrypt("") + e)
        }
    }

    private fun resetRootViewWhenKeyBoardHide() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        // Only an exact zero skips the reset; the stored offset is left unchanged after scrolling
        // back.
        if (mRootView == null || rootViewScrollHeight == 0) return
        try {
            mRootView!!.scrollTo(0, 0)
        } catch (e: Exception) {
            LogUtil.e(StringFog.decrypt("") + e)
        }
    }

    /**
     * 是否为弹窗样式，默认横屏时为弹窗样式
     *
     * 设置为false时，表示全屏模式;设置为true时，为弹窗模式可重写此方法
     */
    open fun isDialogStyle(): Boolean {
        // Landscape means dialog style unless a subclass overrides this; it also controls
        // resetDimension and the notch padding.
        return isLandscape()
    }

    open fun resetDimension() {
        if (isDialogStyle()) {
            // Changes the existing params in place; this runs from the first onViewCreated, before
            // the view is laid out.
            val params = view?.findViewById<LinearLayout>(R.id.llContent)?.layoutParams
            params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Width is 51 percent of the screen width, for example 2400 px gives 1224 px.
            view?.findViewById<LinearLayout>(R.id.llContent)?.layoutParams?.width =
                (0.51 * getScreenWidth(
                    requireActivity()
                )).toInt()
        }
    }

    override fun inflateRootView(inflater: LayoutInflater, container: ViewGroup?): View {
        // Shell layout holding the header, back arrow, content area and the stub that receives
        // layoutId().
        return inflater.inflate(R.layout.uc_common_base, container, false)
    }

    open fun hideHeader() {
        view?.findViewById<LinearLayout>(R.id.llHeader)?.visibility = View.GONE
    }

    open fun handleBackPressed() {
        // The first press with the keyboard up only hides it and re-arms the gate, so the next
        // press navigates.
        if (keyboardVisible) {
            closeInput()
            atomicHandleCallback.set(false)
            keyboardVisible = false
            return
        }
        // The gate stays set after this, so further presses are ignored until interceptBackEvent
        // runs again.
        view?.findViewById<ImageView>(R.id.ivBack)?.performClick()
    }

    /**
     * True if either the email or the mobile number is verified.
     */
    fun hasPassportAndVerified() =
        AccountManager.getInstance().supportEmailAndVerified() || AccountManager.getInstance()
            .supportMobileAndVerified()

    /**
     * Email needs only to be bound, while mobile is still checked for verification.
     */
    fun hasPassportAndBind() =
        AccountManager.getInstance().supportEmailAndBind() || AccountManager.getInstance()
            .supportMobileAndVerified()

    fun setTitle(title: String) {
        view?.findViewById<TextView>(R.id.tvTitle)?.text = title
    }

    fun setRedHodStatus(accountInfo: AccountInfo?) {
        // Shown only when accountInfo is non-null and its isShowRedHot flag is set.
        view?.findViewById<ImageView>(R.id.ivRed)?.visibility =
            if (accountInfo != null && accountInfo.isShowRedHot) View.VISIBLE else View.GONE
    }

    fun showTitle() {
        view?.findViewById<TextView>(R.id.tvTitle)?.visibility = View.VISIBLE
    }

    fun hideTitle() {
        view?.findViewById<TextView>(R.id.tvTitle)?.visibility = View.INVISIBLE
    }

    fun hideBack() {
        view?.findViewById<ImageView>(R.id.ivBack)?.visibility = View.INVISIBLE
    }

    fun hideRightButton() {
        view?.findViewById<RelativeLayout>(R.id.rlRight)?.visibility = View.INVISIBLE
    }

    fun showRightButton() {
        view?.findViewById<RelativeLayout>(R.id.rlRight)?.visibility = View.VISIBLE
    }

    fun setContentBackground(resId: Int) {
        view?.findViewById<LinearLayout>(R.id.llContent)
            ?.setBackground(resources.getDrawable(resId))
    }

    fun setContentBackgroundColor(@ColorRes resId: Int?) {
        // A null id clears the content background instead of setting a colour.
        resId?.let {
            view
                ?.findViewById<LinearLayout>(R.id.llContent)
                ?.setBackgroundColor(resources.getColor(it))
        } ?: run { view?.findViewById<LinearLayout>(R.id.llContent)?.setBackground(null) }
    }

    fun setRootBackground(resId: Int?) {
        resId?.let {
            // A null id removes the root background.
            mRootView?.setBackground(resources.getDrawable(it))
        } ?: mRootView?.setBackground(null)
    }

    fun setRootBackgroundColor(@ColorRes resId: Int?) {
        resId?.let {
            mRootView?.setBackgroundColor(resources.getColor(it))
        } ?: mRootView?.setBackground(null)
    }

    fun setRightButtonBackground(resId: Int?) {
        resId?.let {
            // A null id clears the image on ivRight.
            view?.findViewById<ImageView>(R.id.ivRight)
                ?.setImageDrawable(resources.getDrawable(it))
        } ?: view?.findViewById<ImageView>(R.id.ivRight)?.setImageDrawable(null)
    }

    fun openFaqQuestion(questionCode: String) {
        // Throttled clicks are dropped; if ServiceLocator has no SocialActionProviderService, the
        // call does nothing.
        if (ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
            val service = ServiceLocator.getService(SocialActionProviderService::class.java)
            service?.openFaqQuestion(questionCode)
        }
    }

    fun openAccountDelete() {
        if (ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
            val service = ServiceLocator.getService(SocialActionProviderService::class.java)
            service?.showAccountLogout(requireActivity(), StringFog.decrypt(""))
        }
    }

    fun openAccountDeleteDialog() {
        // The business-error flag is saved before the dialog is shown, using string resources for
        // the title and message.
        AccountManager.getInstance().saveV3LoginBusinessError(true)
        val message = R.string.sdk_uc_account_deleted_message
        val title = R.string.sdk_uc_warmPrompt_title
        LoginManager.getInstance().showDialog(requireActivity(), title, "", message, false, true)
    }

    fun encryptMobile(mobile: String?): String? {
        // If encryption throws, the unencrypted input is returned unchanged.
        return try {
            mobile.encrypt()
        } catch (e: Throwable) {
            mobile
        }
    }

    private inner class BackPressedHandler :
        OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Ignored while another back path has already set the gate in the current resume.
            if (atomicHandleCallback.compareAndSet(false, true)) {
                handleBackPressed()
            }
        }
    }
}
