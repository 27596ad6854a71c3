/*
 * Shows a two-button dialog over the activity's content and reports the chosen way to reset the
 * password through a single callback. show fills the fields before the fragment is added, setup
 * labels and wires the buttons, and choose closes the fragment and then delivers the mode once.
 */
package com.ixriza.sdk.user.ui

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.finish

/** asks how to reset a password: by the bound mobile (first button) or email (second); CANCEL when backed out of, if cancelable */
class UCResetPwdSelectorFragment : BaseUCDialogFragment() {

    enum class UCResetMode { RESET_FROM_EMAIL, RESET_FROM_MOBILE, CANCEL }

    /**
     * show sets these fields before the transaction commits. The caller may swap the labels, but
     * the mobile button always reports RESET_FROM_MOBILE and the email button always reports
     * RESET_FROM_EMAIL.
     */
    private var cancelable = true
    private var firstTextRes = R.string.sdk_uc_resetSafe_from_mobile
    private var secondTextRes = R.string.sdk_uc_resetSafe_from_email
    private var mode: ((UCResetMode) -> Unit)? = null

    override fun layoutId(): Int = R.layout.uc_reset_pwd_selector_fragment

    override fun setup() {
        hideHeader()
        view?.findViewById<TextView>(R.id.btnMobile)?.apply {
            text = getString(firstTextRes)
            setOnClickListener { choose(UCResetMode.RESET_FROM_MOBILE) }
        }
        view?.findViewById<TextView>(R.id.btnEmail)?.apply {
            text = getString(secondTextRes)
            setOnClickListener { choose(UCResetMode.RESET_FROM_EMAIL) }
        }
    }

    /**
     * When the dialog is not cancelable, back is swallowed and no mode is delivered.
     */
    override fun handleBackPressed() {
        if (cancelable) {
            choose(UCResetMode.CANCEL)
        }
    }

    /**
     * The callback is cleared after its first call, so a second tap or a back press while the
     * dialog closes delivers nothing more.
     */
    private fun choose(resetMode: UCResetMode) {
        finish()
        mode?.invoke(resetMode)
        mode = null
    }

    companion object {
        @JvmStatic
        fun show(
            activity: FragmentActivity,
            cancelable: Boolean,
            firstTextRes: Int = R.string.sdk_uc_resetSafe_from_mobile,
            secondTextRes: Int = R.string.sdk_uc_resetSafe_from_email,
            mode: (UCResetMode) -> Unit
        ) {
            val fragment = UCResetPwdSelectorFragment()
            fragment.cancelable = cancelable
            fragment.firstTextRes = firstTextRes
            fragment.secondTextRes = secondTextRes
            fragment.mode = mode
            // The fragment is added on top of android.R.id.content and put on the back stack under
            // the same name as its fragment tag.
            activity.supportFragmentManager.beginTransaction()
                .add(android.R.id.content, fragment, RouteUtil.RESET_PASSWORD_SELECTOR_FRAGMENT)
                .addToBackStack(RouteUtil.RESET_PASSWORD_SELECTOR_FRAGMENT)
                .commit()
        }
    }
}
