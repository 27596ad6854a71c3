/*
 * Lets the user turn off their security password. setup() wires the header, the password field and
 * the confirm, reset, email and mobile buttons, and sends the entered password to
 * securityViewModel. Results come back through two LiveData observers: one passes progress to
 * changingPw to animate the confirm button, and the other closes the screen once the switch change
 * succeeds. Whether the email and mobile alternatives appear depends on the LoginTypeMananger
 * integration flags and on accountInfo having non-empty fields.
 */
package account.settings.ui

import android.view.View

import androidx.lifecycle.Observer

import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.SecurityClosePasswordResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showFAQForCloseSecurityPwd
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.util.showResetSecurityPassword
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.ui.BaseUCFragment
import kotlinx.android.synthetic.main.uc_close_security_pwd_fragment.*

/**
 * 關閉安全碼介面
 */
class CloseSecurityPwdFragment : BaseUCFragment() {
    override fun layoutId(): Int {
        return R.layout.uc_close_security_pwd_fragment
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the foreground, so a keyboard left open by another screen
        // is dismissed.
        closeInput()
    }

    override fun setup() {
        setTitle(getStringById(R.string.sdk_close_security_pwd_title))
        //顯示客服按鈕
        showRightButton()
        // Back restores the previous fragment from the back stack before finishing this one.
        ivBack?.setOnClickListener {
            showPreviousFromBackStack()
            finish()
        }
        ivRight?.setImageResource(R.drawable.uc_header_service)
        //客服按鈕點擊事件
        ivRight?.setOnClickListener {
            showFAQForCloseSecurityPwd()
        }
        // The confirm button starts disabled, and the next call ties it to the password EditText.
        btnConfirmBtn?.isEnabled = false
        //綁定按鈕
        btnConfirmBtn?.addRelatedEditText(llSecurityPwd?.getEditText())
        btnConfirmBtn?.setOnClickListener {
            submitSecurityPassword()
        }
        llSecurityPwd?.setTextHint(getStringById(R.string.sdk_set_new_security_pwd_inputbox))
        llSecurityPwd?.setDefaultVisible(true)
        llSecurityPwd?.setImeActionDoneAndRelatedButton(btnConfirmBtn)
        tvResetSecurityPwd?.setOnClickListener {
            hideInputIfLandscape()
            // When accountInfo is null, tapping reset does nothing.
            accountInfo?.let { account ->
                showResetSecurityPassword(account)
            }
        }
        btnEmail?.setOnClickListener {
            hideInputIfLandscape()
            RouteUtil.open(
                requireActivity(),
                StringFog.decrypt("")
            )
        }
        btnMobile?.setOnClickListener {
            hideInputIfLandscape()
            RouteUtil.open(
                requireActivity(),
                StringFog.decrypt("")
            )
        }
        // Both observers use this fragment as lifecycle owner, so updates only arrive while it is
        // active.
        securityViewModel.securityClosePwdLiveData.observe(this, Observer { result ->
            StringFog.decrypt("")
            changingPw(result)
        })
        // Only a successful result finishes the screen; a failure leaves it open.
        securityViewModel.securityPwdSwitchChangeLiveData
            .observe(this@CloseSecurityPwdFragment, Observer { result ->
                if (result.isSuccess) {
                    finish()
                }
            })
        // The rlOperation area is hidden when hasPassportAndBind() returns false.
        if (!hasPassportAndBind()) {
            rlOperation?.visibility = View.GONE
        }

        // Order matters because the both-available case must be tested first. For example, if
        // email is integrated and filled but mobile is empty, this branch fails and the next one
        // shows only btnEmail.
        if (LoginTypeMananger.hasEmailIntegrated()
            && !accountInfo?.email.isNullOrEmpty()
            && LoginTypeMananger.hasMobileIntegrated()
            && !accountInfo?.mobile.isNullOrEmpty()
        ) {
            llOther?.visibility = View.VISIBLE
            btnEmail?.visibility = View.VISIBLE
            btnMobile?.visibility = View.VISIBLE
        } else if (LoginTypeMananger.hasEmailIntegrated()
            && !accountInfo?.email.isNullOrEmpty()
        ) {
            llOther?.visibility = View.VISIBLE
            btnEmail?.visibility = View.VISIBLE
            btnMobile?.visibility = View.GONE
        } else if (LoginTypeMananger.hasMobileIntegrated()
            && !accountInfo?.mobile.isNullOrEmpty()
        ) {
            llOther?.visibility = View.VISIBLE
            btnMobile?.visibility = View.VISIBLE
            btnEmail?.visibility = View.GONE
        } else {
            // This hides the whole llOther container; the buttons inside it keep their own
            // visibility.
            llOther?.visibility = View.GONE
        }

    }

    // In landscape, the fragment is also hidden before another screen opens.
    private fun hideInputIfLandscape() {
        closeInput()
        if (isLandscape()) {
            hide()
        }
    }

    private fun submitSecurityPassword() {
        closeInput()
        // This is null if llSecurityPwd is null, and it is passed on unchanged.
        val secPwd: String? = llSecurityPwd?.getPassword()
        securityViewModel.closeSecurityPwd(requireActivity(), secPwd)
    }

    fun changingPw(result: SecurityClosePasswordResult) {
        StringFog.decrypt("")
        // isStart is checked first, so when both flags are true only start() runs. When neither is
        // true, the button is left unchanged.
        if (result.isStart) {
            btnConfirmBtn?.start()
        } else if (result.isCompleted) {
            btnConfirmBtn?.stop()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
