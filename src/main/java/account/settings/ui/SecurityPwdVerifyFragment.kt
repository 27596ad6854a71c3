/*
 * Shows a dialog-styled screen where the user types a security password to verify it, with links
 * to close the password protection or reset it. setup reads the verification token from the
 * arguments and wires the header close button, the Done button, both links and a LiveData observer
 * that finishes the screen when a switch change succeeds. Done calls verifyPassword, which hands
 * the typed password and that token to securityViewModel. onVerifySecurityPwdSuccess turns the
 * result flags into the button's progress state or finishes the screen, and resetDimension sizes
 * the content panel by orientation.
 */
package account.settings.ui

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserEventReportManager
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getScreenWidth
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showResetSecurityPassword
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.ui.BaseUCFragment
import kotlinx.android.synthetic.main.uc_verify_security_pwd_fragment.*

class SecurityPwdVerifyFragment : BaseUCFragment() {

    // Set once in setup from the fragment arguments and passed unchanged to verifySecurityPwd; it
    // stays null when there are no arguments.
    private var verifyToken: String? = null

    override fun layoutId(): Int {
        return R.layout.uc_verify_security_pwd_fragment
    }

    override fun setup() {
        verifyToken = arguments?.getString(StringFog.decrypt(""))
        mRootView?.setBackgroundColor(resources.getColor(com.ixriza.sdk.user.base.R.color.uc_login_dialog_mask_bg_color))
        llContent?.setBackgroundResource(R.drawable.uc_login_dialog_bg)
        ivBack?.visibility = View.INVISIBLE
        tvTitle?.visibility = View.INVISIBLE
        showRightButton()
        ivRight?.setImageResource(R.drawable.uc_header_close)
        ivRight?.setOnClickListener { finish() }
        // Done starts disabled and is linked to the password field's EditText.
        btnDone?.isEnabled = false
        btnDone?.addRelatedEditText(llSecurityPwd?.getEditText())
        btnDone?.setOnClickListener { verifyPassword() }

        llSecurityPwd?.setTextHint(getStringById(R.string.sdk_close_security_pwd_inputbox))
        llSecurityPwd?.setDefaultVisible(true)
        llSecurityPwd?.setImeActionDoneAndRelatedButton(btnDone)
        tvCloseSecurityPwd?.setOnClickListener {
            closeInput()
            llSecurityPwd?.clearFocus()
            UserEventReportManager.getInstance().logSecurityCodeClick(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
            // The fragment is hidden before the route opens only in landscape; in portrait it
            // stays as it is.
            if (isLandscape()) {
                hide()
            }
            RouteUtil.open(requireActivity(), StringFog.decrypt(""))
        }

        tvResetSecurityPwd?.setOnClickListener {
            closeInput()
            llSecurityPwd?.clearFocus()
            // Reset goes ahead only when accountInfo is set; otherwise a tap just closes the
            // keyboard and clears focus.
            if (accountInfo != null) {
                hide()
                showResetSecurityPassword(accountInfo!!)
            }
        }

        // Without a bound passport, the reset link and its divider are removed together.
        if (!hasPassportAndBind()) {
            tvResetSecurityPwd?.visibility = View.GONE
            hDivider?.visibility = View.GONE
        }

        securityViewModel.securityPwdSwitchChangeLiveData.observe(this, Observer<SecurityPwdSwitchChangedResult> {
            // Only a successful switch change finishes the screen; a failed result leaves it open.
            if (it.isSuccess) {
                finish()
            }
        })
    }

    override fun onVerifySecurityPwdSuccess(secondFactorVerifyResult: SecurityVerifyPasswordResult) {
        // Branch order decides the outcome: isStart wins over isCompleted, which wins over
        // isSuccess, so finish runs only when neither of the first two flags is set.
        if (secondFactorVerifyResult.isStart) {
            btnDone?.start()
        } else if (secondFactorVerifyResult.isCompleted) {
            btnDone?.stop()
        } else if (secondFactorVerifyResult.isSuccess) {
            finish()
        }
    }

    private fun verifyPassword() {
        closeInput()
        // The password passed here is null when llSecurityPwd is missing.
        securityViewModel.verifySecurityPwd(
            requireActivity(),
            llSecurityPwd?.getPassword(),
            verifyToken
        )
    }

    override fun onResume() {
        super.onResume()
        // Focus is cleared on every resume, not only the first.
        llSecurityPwd?.getEditText()?.clearFocus()
    }

    override fun resetDimension() {
        // toInt truncates, so a 1080 px wide screen gives a 550 px panel in landscape (1080 × 0.51
        // = 550.8) and 982 px in portrait (1080 × 0.91 = 982.8).
        if (isLandscape()) {
            llContent?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            llContent?.layoutParams?.width = (getScreenWidth(requireActivity()) * 0.51).toInt()
        } else {
            llContent?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            llContent?.layoutParams?.width = (getScreenWidth(requireActivity()) * 0.91).toInt()
        }
    }
}
