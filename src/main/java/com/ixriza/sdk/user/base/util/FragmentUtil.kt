/*
 * Helpers for fragments and dialog fragments in the user-center UI: they end or cancel the
 * autofill session, hide the keyboard, switch system bars, and show, hide or remove fragments
 * through their fragment managers. The password-reset helpers choose a route from which login
 * types are integrated and, when an AccountInfo is given, whether its email and mobile are
 * non-empty. With both channels they open UCResetPwdSelectorFragment and route on the chosen mode,
 * with one they route directly, and with none they show a hint dialog whose action opens the issue
 * FAQ. Many helpers catch exceptions, so a requireActivity or requireFragmentManager failure on a
 * detached fragment is logged instead of thrown.
 */
package com.ixriza.sdk.user.base.util

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.autofill.AutofillManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import account.settings.ui.CommonServicesDialog
import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.provider.SocialProvider
import com.ixriza.sdk.core.util.NetWorkUtil
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.ui.BaseUCFragment
import com.ixriza.sdk.user.ui.UCResetPwdSelectorFragment

/**
 * Cancels the current autofill session on API 26 and above so the system save prompt is not
 * offered; it does nothing on older releases, with a null activity or when autofill is disabled.
 */
fun Fragment.cancelSaveAutofillDialog() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
            (activity?.getSystemService(AutofillManager::class.java))?.run {
                if (isEnabled) {
                    cancel()
                }
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
    }
}

/**
 * Checking activity?.window first keeps requireActivity from throwing on a detached fragment; any
 * other failure while closing the keyboard is silently ignored.
 */
fun Fragment.closeInput() {
    try {
        if (activity?.window != null) {
            AppUtil.closeInputMethod(requireActivity().window.decorView)
        }
    } catch (ignore: Exception) {
    }
}

/**
 * Returns null before the view is created, after it is destroyed, or when no child has the id; T
 * is chosen by the caller and is not checked.
 */
fun <T : View> Fragment.findView(id: Int): T? {
    if (view != null) {
        return view?.findViewById(id)
    }
    return null
}

/**
 * Removes this fragment and pops the top back stack entry, then returns focus to the fragment just
 * below it; the two try blocks fail independently, so a failed removal still attempts the focus
 * step.
 */
fun Fragment.finish() {
    try {
        requireFragmentManager().beginTransaction().run {
            // The close transition is applied only when FragmentAnimationUtil allows animation for
            // this fragment's tag.
            if (FragmentAnimationUtil.isAddTransitAnimation(requireActivity(), tag)) {
                setTransition(androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
            }
            remove(this@finish)
            commit()
            requireFragmentManager().popBackStack()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    try {
        // Commit and popBackStack are both queued rather than run at once, so this list can still
        // contain this fragment, which is how its own tag is found here.
        val children = requireFragmentManager().fragments
        if (!children.isNullOrEmpty()) {
            // Scans from the end; with fragments [A, B, C] and C's tag, i = 2 matches and B gets
            // focus if it is a BaseUCFragment, otherwise the scan continues to earlier fragments
            // sharing the tag.
            for (i in children.indices.reversed()) {
                val fragment = children[i]
                if (fragment.tag == tag) {
                    val index = i - 1
                    // A match at index 0 has no predecessor, so nothing receives focus.
                    if (index >= 0) {
                        val preFragment = children[index]
                        if (preFragment is BaseUCFragment) {
                            preFragment.requestFocus()
                            break
                        }

                    }
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 使 Dialog 全屏显示
 */
fun fullScreen(fragment: DialogFragment) {
    try {
        // The dialog and its window are null until the dialog exists, in which case the safe calls
        // make this a no-op; IMMERSIVE_STICKY lets a swipe reveal the bars briefly before they
        // hide again.
        fragment.dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

/**
 * Hiding keeps the fragment added with its state, so showPreviousFromBackStack or
 * showSubFragmentAndHideOthersByTag can show it again later.
 */
fun Fragment.hide() {
    try {
        requireFragmentManager().beginTransaction().run {
            hide(this@hide)
            commit()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

fun Fragment.hideNavigation() {
    try {
        // Same flag set as fullScreen, applied to the host activity's decor view instead of a
        // dialog window.
        requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

    } catch (e: Exception) {
        e.printStackTrace()
    }

}



/**
 * Returns the connection state and shows the no-signal toast when offline; requireActivity here is
 * not guarded and throws on a detached fragment.
 */
fun Fragment.isNetworkConnected(): Boolean {
    if (!NetWorkUtil.isConnected()) {
        ToastUtil.showToastShort(requireActivity(), getStringById(R.string.sdk_hint_no_signal))
        return false
    }
    return true
}

fun Fragment.showFAQForCloseSecurityPwd() {
    // The throttle key lets repeated fast taps open the issue page only once.
    if (ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
        SocialProvider.openMyIssues(requireActivity(), StringFog.decrypt(""))
    }
}

/**
 * Makes the navigation bar background visible and drops the hide-navigation and immersive flags,
 * while the LAYOUT_* flags keep content laid out as if the bars were hidden; the flags go on both
 * the decor view and this fragment's root view.
 */
fun Fragment.showNavigation() {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireActivity().findViewById<View>(android.R.id.navigationBarBackground)?.visibility =
                View.VISIBLE
        }
        requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        view?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

fun Fragment.showPreviousFromBackStack() {
    try {
        // Needs at least two entries, since the entry below the top one is read.
        if (requireFragmentManager().backStackEntryCount < 2) {
            return
        }
        val name =
            requireFragmentManager().getBackStackEntryAt(requireFragmentManager().backStackEntryCount - 1).name
        // Acts only when this fragment's tag names the top entry, so entries must be named with
        // fragment tags; for entries [list, detail] called from the fragment tagged detail, the
        // fragment tagged list is shown if hidden.
        if (name != null && name == this@showPreviousFromBackStack.tag) {
            requireFragmentManager().getBackStackEntryAt(requireFragmentManager().backStackEntryCount - 2).name?.run {
                if (!isNullOrEmpty()) {
                    val fragment = requireFragmentManager().findFragmentByTag(this)
                    if (fragment != null && fragment.isHidden) {
                        requireFragmentManager().beginTransaction().run {
                            show(fragment)
                            commit()
                        }
                    }
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Fragment.showResetFromModifyPassword(accountInfo: AccountInfo) {
    // One bundle carrying a false flag is built before branching, so every route below receives
    // the same arguments.
    val bundle = Bundle()
    bundle.putBoolean(StringFog.decrypt(""), false)
    // A channel counts only when its login type is integrated and the account has a non-empty
    // value for it.
    if ((LoginTypeMananger.hasEmailIntegrated()
                && !accountInfo.email.isNullOrEmpty()
                && LoginTypeMananger.hasMobileIntegrated()
                && !accountInfo.mobile.isNullOrEmpty())
    ) {
        // Only the selector path is throttled; the direct routes below open on every call.
        if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
            return
        }
        UCResetPwdSelectorFragment.show(requireActivity(),
            false, mode = {
                when (it) {
                    UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_EMAIL -> {
                        RouteUtil.open(
                            requireActivity(),
                            StringFog.decrypt(""),
                            bundle
                        )
                    }
                    UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_MOBILE -> {
                        RouteUtil.open(
                            requireActivity(),
                            StringFog.decrypt(""),
                            bundle
                        )
                    }
                    else -> {
                    }
                }
            })
    } else if (LoginTypeMananger.hasEmailIntegrated() && !accountInfo.email.isNullOrEmpty()) {
        RouteUtil.open(
            requireActivity(),
            StringFog.decrypt(""),
            bundle
        )
    } else if (LoginTypeMananger.hasMobileIntegrated() && !accountInfo.mobile.isNullOrEmpty()) {
        RouteUtil.open(
            requireActivity(),
            StringFog.decrypt(""),
            bundle
        )
    } else {
        // Neither channel is usable, so the user gets the hint dialog instead of a reset route.
        showResetPasswordDialog()
    }
}

fun Fragment.showResetPassword(bundle: Bundle) {
    // Unlike showResetFromModifyPassword, only integration is checked and the caller's bundle is
    // passed on; with neither type integrated nothing happens.
    if (LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated()) {
        if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
            return
        }
        UCResetPwdSelectorFragment.show(requireActivity(),
            false, mode = {
                when (it) {
                    UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_EMAIL -> {
                        RouteUtil.open(
                            requireActivity(),
                            StringFog.decrypt(""),
                            bundle
                        )
                    }
                    UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_MOBILE -> {
                        RouteUtil.open(
                            requireActivity(),
                            StringFog.decrypt(""),
                            bundle
                        )
                    }
                    else -> {
                    }
                }
            })
    } else if (LoginTypeMananger.hasEmailIntegrated()) {
        RouteUtil.open(
            requireActivity(),
            StringFog.decrypt(""),
            bundle
        )
    } else if (LoginTypeMananger.hasMobileIntegrated()) {
        RouteUtil.open(
            requireActivity(),
            StringFog.decrypt(""),
            bundle
        )
    }
}

fun Fragment.showResetPasswordDialog() {
    // The hint wording depends on whether mobile login is integrated, and the dialog action opens
    // the issue FAQ through the throttled helper.
    val hint =
        if (LoginTypeMananger.hasMobileIntegrated()) getStringById(R.string.sdk_uc_unVerifyEmail_unBoundMobile_hint) else getStringById(
            R.string.sdk_uc_unVerifyEmail_hint
        )
    CommonServicesDialog.showDialog(hint, false, requireActivity()) {
        showFAQForCloseSecurityPwd()
    }
}

fun Fragment.showResetSecurityPassword(accountInfo: AccountInfo) {
    // The security-password routes get an empty bundle, unlike the flag set in
    // showResetFromModifyPassword.
    val bundle = Bundle()
    val hasEmailIntegrated = LoginTypeMananger.hasEmailIntegrated()
    if (hasEmailIntegrated && !accountInfo.email.isNullOrEmpty() && LoginTypeMananger.hasMobileIntegrated() && !accountInfo.mobile.isNullOrEmpty()) {
        if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
            return
        }
        // Passes its own label resource ids so the selector shows security-password wording for
        // each mode.
        UCResetPwdSelectorFragment.show(requireActivity(),
            false, R.string.sdk_uc_resetSafe_from_mobile, R.string.sdk_uc_resetSafe_from_email
        ) { mode ->
            when (mode) {
                UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_EMAIL -> {
                    RouteUtil.open(
                        requireActivity(),
                        StringFog.decrypt(""),
                        bundle
                    )
                }
                UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_MOBILE -> {
                    RouteUtil.open(
                        requireActivity(),
                        StringFog.decrypt(""),
                        bundle
                    )
                }
                else -> {
                }
            }
        }
    } else if (LoginTypeMananger.hasEmailIntegrated() && !accountInfo.email.isNullOrEmpty()) {
        RouteUtil.open(
            requireActivity(),
            StringFog.decrypt(""),
            bundle
        )
    } else if (LoginTypeMananger.hasMobileIntegrated() && !accountInfo.mobile.isNullOrEmpty()) {
        RouteUtil.open(
            requireActivity(),
            StringFog.decrypt(""),
            bundle
        )
    } else {
        // Same fallback as showResetPasswordDialog, written inline.
        val hint =
            if (LoginTypeMananger.hasMobileIntegrated()) getStringById(R.string.sdk_uc_unVerifyEmail_unBoundMobile_hint) else getStringById(
                R.string.sdk_uc_unVerifyEmail_hint
            )
        CommonServicesDialog.showDialog(hint, false, requireActivity()) {
            showFAQForCloseSecurityPwd()
        }
    }
}

/**
 * Counterpart to cancelSaveAutofillDialog: committing the autofill session on API 26 and above
 * lets the system offer to save the entered data.
 */
fun Fragment.showSaveAutofillDialog() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
            (activity?.getSystemService(AutofillManager::class.java))?.run {
                if (isEnabled) {
                    commit()
                }
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
    }
}

fun Fragment.showSubFragmentAndHideOthersByTag(
    showTag: String,
    vararg hideTag: String
) {

    // Works on this fragment's child manager; if the fragment to show is missing, it returns
    // before any fragment is hidden.
    val showFragment = childFragmentManager.findFragmentByTag(showTag) ?: return

    val manager = childFragmentManager.beginTransaction()
    manager.show(showFragment)
    // Tags with no matching child fragment are skipped, and every show and hide goes into one
    // transaction so they take effect together.
    for(indexHideFragment in hideTag) {
        val hideFragment = childFragmentManager.findFragmentByTag(indexHideFragment)
        hideFragment?.run {
            manager.hide(hideFragment)
        }
    }
    manager.commit()

}
