/*
 * Maps string tags to Fragment classes and displays them. routeMap supplies the class for a tag.
 * open and openSubFragment create an instance by reflection and commit it through a
 * FragmentManager, and registerRoute adds or replaces entries at run time. open first passes
 * add-mode requests through ThrottlerFastClicksHelper. It then adds or replaces the fragment over
 * the host activity's content view, or, when the Context is not a FragmentActivity, starts
 * UCProxyActivity with the tag and bundle as extras. Every lookup reads the one shared routeMap,
 * so a tag must be registered before it is opened or nothing is shown.
 */
package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.ui.BindEmailStepOneFragment
import com.ixriza.sdk.user.ui.BindEmailStepTwoFragment
import com.ixriza.sdk.user.ui.BindFragment
import com.ixriza.sdk.user.ui.BindMobileStepOneFragment
import com.ixriza.sdk.user.ui.BindMobileStepTwoFragment
import com.ixriza.sdk.user.ui.BindStepOneFragment
import com.ixriza.sdk.user.ui.CloseSecurityPwdByEmailFragment
import com.ixriza.sdk.user.ui.CloseSecurityPwdByMobileFragment
import com.ixriza.sdk.user.ui.LoginFragment
import com.ixriza.sdk.user.ui.RegisterEmailStepOneFragment
import com.ixriza.sdk.user.ui.RegisterEmailStepTwoFragment
import com.ixriza.sdk.user.ui.RegisterMobileStepOneFragment
import com.ixriza.sdk.user.ui.RegisterMobileStepTwoFragment
import com.ixriza.sdk.user.ui.RegisterStepOneFragment
import com.ixriza.sdk.user.ui.ResetEmailPwdFragment
import com.ixriza.sdk.user.ui.ResetMobilePwdFragment
import com.ixriza.sdk.user.ui.ResetSecurityPwdByEmailFragment
import com.ixriza.sdk.user.ui.ResetSecurityPwdByMobileFragment
import com.ixriza.sdk.user.ui.SubLoginFragment
import com.ixriza.sdk.user.ui.UCProxyActivity
import com.ixriza.sdk.user.ui.UCResetPwdSelectorFragment
import com.ixriza.sdk.user.ui.UserCenterFragment
import com.ixriza.sdk.user.ui.VerifyEmailFragment
import account.settings.ui.AccountSettingFragment
import account.settings.ui.CloseSecurityPwdFragment
import account.settings.ui.CountryPickerFragment
import account.settings.ui.EmailLoginFragment
import account.settings.ui.ChangePasswordFragment
import account.settings.ui.ModifySecurityPasswordFragment
import account.settings.ui.SetSecurityPasswordFragment
import account.settings.ui.CommonServicesDialog
import account.settings.ui.SecurityPwdVerifyFragment
import kotlin.jvm.JvmStatic

object RouteUtil {

    /**
     * Registry from tag to Fragment class. Each class is created with Class.newInstance, so it
     * needs an accessible no-argument constructor or newInstance throws. mutableMapOf keeps
     * insertion order, and when two pairs share a key the later pair's class is the one kept.
     */
    @JvmField
    val routeMap = mutableMapOf<String, Class<out Fragment>>(
        Pair(StringFog.decrypt(""), LoginFragment::class.java),
        Pair(StringFog.decrypt(""), EmailLoginFragment::class.java),
        Pair(StringFog.decrypt(""), SubLoginFragment::class.java),
        Pair(StringFog.decrypt(""), RegisterStepOneFragment::class.java),
        Pair(StringFog.decrypt(""), RegisterEmailStepOneFragment::class.java),
        Pair(StringFog.decrypt(""), RegisterEmailStepTwoFragment::class.java),
        Pair(StringFog.decrypt(""), BindStepOneFragment::class.java),
        Pair(StringFog.decrypt(""), BindEmailStepTwoFragment::class.java),
        Pair(StringFog.decrypt(""), VerifyEmailFragment::class.java),
        Pair(StringFog.decrypt(""), BindFragment::class.java),
        Pair(StringFog.decrypt(""), UserCenterFragment::class.java),
        Pair(StringFog.decrypt(""), CloseSecurityPwdFragment::class.java),
        Pair(StringFog.decrypt(""), CloseSecurityPwdByEmailFragment::class.java),
        Pair(StringFog.decrypt(""), CloseSecurityPwdByMobileFragment::class.java),
        Pair(StringFog.decrypt(""), SecurityPwdVerifyFragment::class.java),
        Pair(StringFog.decrypt(""), SetSecurityPasswordFragment::class.java),
        Pair(StringFog.decrypt(""), ModifySecurityPasswordFragment::class.java),
        Pair(StringFog.decrypt(""), AccountSettingFragment::class.java),
        Pair(StringFog.decrypt(""), ChangePasswordFragment::class.java),
        Pair(StringFog.decrypt(""), ResetEmailPwdFragment::class.java),
        Pair(StringFog.decrypt(""), RegisterMobileStepTwoFragment::class.java),
        Pair(StringFog.decrypt(""), BindMobileStepTwoFragment::class.java),
        Pair(StringFog.decrypt(""), ResetMobilePwdFragment::class.java),
        Pair(StringFog.decrypt(""), CountryPickerFragment::class.java),
        Pair(StringFog.decrypt(""), RegisterMobileStepOneFragment::class.java),
        Pair(StringFog.decrypt(""), BindMobileStepOneFragment::class.java),
        Pair(StringFog.decrypt(""), BindEmailStepOneFragment::class.java),
        Pair(StringFog.decrypt(""), ResetSecurityPwdByEmailFragment::class.java),
        Pair(StringFog.decrypt(""), ResetSecurityPwdByMobileFragment::class.java),
        Pair(StringFog.decrypt(""), UCResetPwdSelectorFragment::class.java),
        Pair(StringFog.decrypt(""), CommonServicesDialog::class.java)
    )

    /**
     * Extra name under which open stores the route tag in the Intent sent to UCProxyActivity.
     */
    @JvmField
    val KEY_TAG = StringFog.decrypt("")

    /**
     * Extra name for the optional Bundle sent with the tag; a null bundle is still put as an
     * extra.
     */
    @JvmField
    val KEY_EXTRA = StringFog.decrypt("")

    /**
     * These tag constants are decoded once when RouteUtil initialises, and a tag opens a screen
     * only if it equals a key in routeMap.
     */
    @JvmField
    val LOGIN_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val LOGIN_DIALOG_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val SUB_LOGIN_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val REGISTER_STEP_ONE_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val REGISTER_EMAIL_STEP_ONE_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val REGISTER_EMAIL_STEP_TWO_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val REGISTER_MOBILE_STEP_ONE_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val REGISTER_MOBILE_STEP_TWO_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val USER_CENTER_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val BIND_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val BIND_STEP_ONE_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val BIND_EMAIL_STEP_ONE_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val BIND_EMAIL_STEP_TWO_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val BIND_MOBILE_STEP_ONE_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val BIND_MOBILE_STEP_TWO_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val VERIFY_EMAIL_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val SECURITY_PWD_CLOSE_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val SECURITY_PWD_CLOSE_BY_EMAIL_FRAGMENT =
        StringFog.decrypt("")

    @JvmField
    val SECURITY_PWD_CLOSE_BY_MOBILE_FRAGMENT =
        StringFog.decrypt("")

    @JvmField
    val SECURITY_PWD_VERIFY_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val SECURITY_PWD_SET_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val SECURITY_PWD_MODIFY_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val SECURITY_PWD_RESET_BY_EMAIL_FRAGMENT =
        StringFog.decrypt("")

    @JvmField
    val SECURITY_PWD_RESET_BY_MOBILE_FRAGMENT =
        StringFog.decrypt("")

    @JvmField
    val ACCOUNT_SETTING_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val EMAIL_MODIFY_PWD_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val EMAIL_RESET_PWD_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val MOBILE_RESET_PWD_FRAGMENT = StringFog.decrypt("")

    //国家列表信息
    @JvmField
    val COUNTRY_AREA_CODE_PICKER_FRAGMENT = StringFog.decrypt("")

    //重置密码选择
    @JvmField
    val RESET_PASSWORD_SELECTOR_FRAGMENT = StringFog.decrypt("")

    @JvmField
    val COMMON_SERVICES_FRAGMENT = StringFog.decrypt("")

    /**
     * Shows the tagged route inside the given fragment's child container. An existing child with
     * this tag is reused, otherwise a new instance is built from routeMap, and an unregistered tag
     * with no existing child leaves the container unchanged.
     */
    @JvmStatic
    fun openSubFragment(fragment: Fragment, tag: String, containerId: Int) {
        val childFragmentManager = fragment.childFragmentManager
        var find: Fragment? = childFragmentManager.findFragmentByTag(tag)
        if (find == null) {
            find = routeMap[tag]?.newInstance()
        }
        find?.let {
            // replace removes the children already in containerId before adding this one, and
            // commit schedules the transaction instead of running it at once.
            childFragmentManager.beginTransaction().replace(containerId, it).commit()
        }
    }

    /**
     * Opens the tagged route over the whole activity. With isAdd true, a second call for the same
     * tag within ThrottlerFastClicksHelper.MIN_CLICK_INTERVAL milliseconds of the last accepted
     * one returns at once, and with isAdd false no throttling applies.
     */
    @JvmStatic
    fun open(activity: Context, tag: String, bundle: Bundle? = null, isAdd: Boolean = true) {
        //是否多个相同页面同事弹出，使用点击频率验证
        if (isAdd) {
            //添加模式
            if (ThrottlerFastClicksHelper.isEffectiveClick(tag).not()) {
                // The throttle rejected this call, so nothing is created and the stored click time
                // stays as it was.
                return
            }
        }

        if (activity is FragmentActivity) {
            val fragmentManager = activity.supportFragmentManager
            // A fresh instance is built on every call, so the bundle always lands on a new
            // fragment. An unknown tag yields null and the call ends without effect, although in
            // add mode the throttle has already recorded the tag.
            val fragment = routeMap[tag]?.newInstance()
            if (fragment != null) {
                fragment.arguments = bundle
                fragmentManager.beginTransaction().run {
                    // FragmentAnimationUtil decides from the activity and tag whether this
                    // transaction gets the standard open transition.
                    if (FragmentAnimationUtil.isAddTransitAnimation(
                            activity, tag
                        )
                    ) {
                        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    }
                    if (isAdd) {
                        if (fragment.isAdded.not()) {
                            // Adding keeps the fragments underneath alive in android.R.id.content,
                            // and the back stack entry named by tag lets the back key pop this
                            // screen.
                            add(android.R.id.content, fragment, tag).addToBackStack(tag).commit()
                        } else {
                            show(fragment).commit()
                        }
                    } else {
                        // Replace mode removes the fragments already in android.R.id.content
                        // before adding this one, but it still records a back stack entry, so
                        // going back restores them.
                        replace(android.R.id.content, fragment, tag).addToBackStack(tag).commit()
                    }
                }
            }
        } else {
            // A Context that cannot host support fragments hands the route to UCProxyActivity
            // through an Intent that carries the tag and bundle.
            Intent(activity, UCProxyActivity::class.java).apply {
                putExtra(KEY_TAG, tag)
                putExtra(KEY_EXTRA, bundle)
                if (activity !is Activity) {
                    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                    // Context that is not an Activity, such as an Application or a Service.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }.also {
                activity.startActivity(it)
            }
        }
    }

    /**
     * Does the same lookup as openSubFragment without committing anything: an existing child with
     * the tag comes first, then a new routeMap instance, otherwise null.
     */
    internal fun findOrCreateSubFragmentByTag(fragment: Fragment, tag: String): Fragment? {
        return fragment.childFragmentManager.findFragmentByTag(tag) ?: routeMap[tag]?.newInstance()
    }

    /**
     * Adds a route, or replaces the class for a tag already present, so later open calls with that
     * tag create the new class.
     */
    @JvmStatic
    fun <T : Fragment> registerRoute(tag: String, cls: Class<T>) {
        routeMap[tag] = cls
    }
}
