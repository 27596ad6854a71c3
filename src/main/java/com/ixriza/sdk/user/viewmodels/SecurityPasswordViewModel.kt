/*
 * Turns security-password input (verify, set, change, reset, close by password, close by a mailed
 * or texted code, and sending that code) into requests on one SecurityPwdManager, and exposes
 * their progress as LiveData. Each action except sending the code first runs a CheckUtil check
 * that returns 1 for accepted input. Otherwise nothing is sent, and most actions log a client-side
 * event instead. An accepted request gets a callback that writes start, success and completed
 * results to that action's own LiveData. Setting, closing and closing by code also write true to
 * the shared switch LiveData.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import android.text.TextUtils

import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.UserEventReportManager
import com.ixriza.sdk.user.base.model.SecurityClosePasswordByEmailResult
import com.ixriza.sdk.user.base.model.SecurityClosePasswordResult
import com.ixriza.sdk.user.base.model.SecurityModifyPasswordResult
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.model.SecurityResetPasswordResult
import com.ixriza.sdk.user.base.model.SecuritySetPasswordResult
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.NoStickyLiveData

class SecurityPasswordViewModel : BaseUCViewModel() {

    /**
     * Created on first use and shared by every request of this ViewModel, while each request gets
     * its own callback object.
     */
    private val securityManager by lazy {
        SecurityPwdManager()
    }

    /**
     * Each result LiveData is created on first access. An action writes several instances to it in
     * turn (start, success, completed), so observers tell the phase from which flag is set.
     */
    val securityPwdResetLiveData by lazy {
        NoStickyLiveData<SecurityResetPasswordResult>()
    }

    val securityVerifyPwdLiveData by lazy {
        NoStickyLiveData<SecurityVerifyPasswordResult>()
    }

    val securitySetPwdLiveData by lazy {
        NoStickyLiveData<SecuritySetPasswordResult>()
    }

    val securityModifyPwdLiveData by lazy {
        NoStickyLiveData<SecurityModifyPasswordResult>()
    }

    /**
     * 关闭时验证安全密码
     */
    val securityClosePwdLiveData by lazy {
        NoStickyLiveData<SecurityClosePasswordResult>()
    }

    /**
     * 根据邮箱/手机关闭安全密码
     */
    val securityClosePwdByPassportLiveData by lazy {
        NoStickyLiveData<SecurityClosePasswordByEmailResult>()
    }

    /**
     * Written true after a successful set, close or close by code, but not after a change of
     * password. One observer can therefore refresh the on/off state whichever path changed it.
     */
    val securityPwdSwitchChangeLiveData by lazy {
        NoStickyLiveData<SecurityPwdSwitchChangedResult>()
    }

    /**
     * Result of sending a verify code: 2 when sent, 5 on the handled server error
     */
    val verifyCodeSendLiveData by lazy {
        NoStickyLiveData<Int>()
    }

    /**
     * account is never sent to the manager. It only comes back as fragmentSource in every result,
     * so observers can tell which screen started the check.
     */
    fun verifySecurityPwd(activity: Activity?, securityPwd: String?, account: String?) {
        val checkResult = CheckUtil.checkVerifySecurityPassword(activity,securityPwd)
        // On any check result other than 1, client event 1 is logged and the method returns, so no
        // start or completed result is published.
        if (checkResult != 1) {
            UserEventReportManager.getInstance().logSecurityCodeVerifyByClient(1)
            return
        }
        securityManager?.verifySecurityPwd(activity, securityPwd, object : UserApiActionCallback() {
            override fun onSuccess() {
                super.onSuccess()
                // Success publishes two results back to back, first verifySuccess and then
                // isSuccess, both tagged with the same account. Because value is set
                // synchronously, an active observer receives both in that order.
                securityVerifyPwdLiveData.value = SecurityVerifyPasswordResult(verifySuccess = true, fragmentSource = account)
                securityVerifyPwdLiveData.value = SecurityVerifyPasswordResult(isSuccess = true, fragmentSource = account)
            }

            override fun onStart() {
                super.onStart()
                securityVerifyPwdLiveData.value = SecurityVerifyPasswordResult(isStart = true, fragmentSource = account)
            }

            override fun onComplete() {
                super.onComplete()
                securityVerifyPwdLiveData.value = SecurityVerifyPasswordResult(isCompleted = true, fragmentSource = account)
            }
        })
    }

    /**
     * Unlike the other checked actions, rejected input here logs nothing and publishes nothing. It
     * just skips the request.
     */
    fun resetSecurityPwd(activity: Activity?, account: String, securityPwd: String?, verifyCode: String?) {
        val checkPwdResult = CheckUtil.checkResetSecurityPassword(activity, securityPwd)
        // the verify code is only checked once the password passed
        if (checkPwdResult == 1 && CheckUtil.checkSecurityPwdVerifyCode(activity, verifyCode) == 1) {
            securityManager?.resetSecurityPwd(activity, account, securityPwd, verifyCode,
                    object : UserApiActionCallback() {
                        override fun onSuccess() {
                            super.onSuccess()
                            securityPwdResetLiveData.value = SecurityResetPasswordResult(isSuccess = true)
                        }

                        override fun onStart() {
                            super.onStart()
                            securityPwdResetLiveData.value = SecurityResetPasswordResult(isStart = true)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            securityPwdResetLiveData.value = SecurityResetPasswordResult(isCompleted = true)
                        }
                    })

        }
    }

    fun setSecurityPwd(activity: Activity?, pwd: String?, confirmPwd: String?) {
        // The check separates -1 and -2, which are logged as events 1 and 2. Any other value that
        // is not 1 falls through with no log and no request.
        val checkResult = CheckUtil.checkSetSecurityPasswordNew(activity, pwd, confirmPwd)
        if (checkResult == 1) {
            securityManager?.setSecurityPwd(activity, pwd, object : UserApiActionCallback() {
                override fun onSuccess() {
                    super.onSuccess()
                    securitySetPwdLiveData.value = SecuritySetPasswordResult(isSuccess = true)
                    // On success the switch LiveData is flagged in addition to the set result.
                    securityPwdSwitchChangeLiveData.value = SecurityPwdSwitchChangedResult(true)
                }

                override fun onStart() {
                    super.onStart()
                    securitySetPwdLiveData.value = SecuritySetPasswordResult(isStart = true)
                }

                override fun onComplete() {
                    super.onComplete()
                    securitySetPwdLiveData.value = SecuritySetPasswordResult(isCompleted = true)
                }
            })
        } else if (checkResult == -1) {
            //不合法
            UserEventReportManager.getInstance().logSecurityCodeSetByClient(1)
        } else if (checkResult == -2) {
            //不一致
            UserEventReportManager.getInstance().logSecurityCodeSetByClient(2)
        }
    }

    fun modifySecurityPwd(activity: Activity?, oldPwd: String?, newPwd: String?, reNewPwd: String?) {
        // reNewPwd is used only by the client check. Only oldPwd and newPwd reach the manager.
        val checkResult = CheckUtil.checkModifySecurityPassword(activity, oldPwd, newPwd, reNewPwd)
        if (checkResult == 1) {
            securityManager?.modifySecurityPwd(activity, oldPwd, newPwd, object : UserApiActionCallback() {
                // Success updates only the modify LiveData and does not touch the switch LiveData.
                override fun onSuccess() {
                    super.onSuccess()
                    securityModifyPwdLiveData.value = SecurityModifyPasswordResult(isSuccess = true)
                }

                override fun onStart() {
                    super.onStart()
                    securityModifyPwdLiveData.value = SecurityModifyPasswordResult(isStart = true)
                }

                override fun onComplete() {
                    super.onComplete()
                    securityModifyPwdLiveData.value = SecurityModifyPasswordResult(isCompleted = true)
                }
            })
        } else if (checkResult == -1) {
            //旧密码不合法
            UserEventReportManager.getInstance().logSecurityCodeModifyByClient(1)
        } else if (checkResult == -2) {
            //新密码不合法，或者不一致
            UserEventReportManager.getInstance().logSecurityCodeModifyByClient(2)
        }
    }

    fun closeSecurityPwd(activity: Activity?, securityPwd: String?) {
        // Any check result other than 1 logs close event 1 and returns before a request is made.
        val check = CheckUtil.checkCloseVerifySecurityPassword(activity, securityPwd)
        if (check != 1) {
            UserEventReportManager.getInstance().logSecurityCodeCloseByClient(1)
            return
        }
        securityManager?.closeSecurityPwd(activity, securityPwd, object : UserApiActionCallback() {
            override fun onSuccess() {
                super.onSuccess()
                securityClosePwdLiveData.value = SecurityClosePasswordResult(isSuccess = true)
                // A successful close by password also writes true to the switch LiveData, the same
                // as set and close by code.
                securityPwdSwitchChangeLiveData.value = SecurityPwdSwitchChangedResult(true)
            }

            override fun onStart() {
                super.onStart()
                securityClosePwdLiveData.value = SecurityClosePasswordResult(isStart = true)
            }

            override fun onComplete() {
                super.onComplete()
                securityClosePwdLiveData.value = SecurityClosePasswordResult(isCompleted = true)
            }
        })
    }

    /**
     * 发送邮箱或者短信验证码
     */
    fun sendVerifyCode(activity: Activity?, account: String,
                       mailType: String, email: String? = null,
                       phoneAreaCode: String? = null, phoneNumber: String? = null) {
        // No input check runs here. mailType and either the email or the phone area code and
        // number are passed straight through, all optional ones defaulting to null. Start and
        // completion are not reported, only success and one server error code.
        securityManager?.getSafePassVc(activity, account, mailType, email, phoneAreaCode, phoneNumber,
                object : UserApiActionCallback(){

                    override fun onSuccess() {
                        super.onSuccess()
                        verifyCodeSendLiveData.value = 2
                    }

                    // When the code equals the decrypted constant, 5 is published and true is
                    // returned instead of calling super. Any other code goes to the base handler,
                    // and nothing is published for it.
                    override fun onServerError(code: String?, message: String?): Boolean {
                        return if (TextUtils.equals(StringFog.decrypt(""),code)){
                            verifyCodeSendLiveData.value = 5
                            true
                        }else{
                            super.onServerError(code, message)
                        }
                    }
                })
    }

    /**
     * 关闭安全密码
     *
     * @param type 根据手机或邮箱关闭
     * @param verifyCode    验证码
     */
    fun closeSecurityPwdByEmail(activity: Activity?, type: String, verifyCode: String?) {
        // Only the verify code is checked. type goes to the manager unchanged.
        val checkResult = CheckUtil.checkSecurityPwdVerifyCode(activity, verifyCode)
        if (checkResult != 1) {
            UserEventReportManager.getInstance().logSecurityCodeCloseByMailByClient(1)
            return
        }
        securityManager?.closeBySafePassVc(activity, type, verifyCode, object : UserApiActionCallback() {
            override fun onSuccess() {
                super.onSuccess()
                securityClosePwdByPassportLiveData.value = SecurityClosePasswordByEmailResult(isSuccess = true)
                // Success here also flags the switch LiveData, so an observer of it sees the same
                // change as after a close by password.
                securityPwdSwitchChangeLiveData.value = SecurityPwdSwitchChangedResult(true)
            }

            override fun onStart() {
                super.onStart()
                securityClosePwdByPassportLiveData.value = SecurityClosePasswordByEmailResult(isStart = true)
            }

            override fun onComplete() {
                super.onComplete()
                securityClosePwdByPassportLiveData.value = SecurityClosePasswordByEmailResult(isCompleted = true)
            }
        })
    }
}
