/*
 * Drives email-based account operations through EmailApiManager and reports their progress through
 * LiveData fields. Most methods first run a CheckUtil validation with the activity and return
 * without sending a request when it fails. Each request gets its own UserApiActionCallback whose
 * phases map to small integers: 1 on start, 2 on success, 3 on complete, 4 on failure, and 5 or 6
 * for specific server error codes. Calls go through the manager with safe calls, so a null manager
 * turns a request into a no-op.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import android.text.TextUtils
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.CheckIdentifyIdCallback
import com.ixriza.sdk.user.base.EmailApiManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.model.EmailModifyPasswordResult
import com.ixriza.sdk.user.base.model.IdentifyIdCheckResult
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.NoStickyLiveData
import com.ixriza.sdk.user.base.util.getStringById

/**
 * Open for extension; the login, reset and autofill channels come from BaseUCViewModel.
 */
open class EmailViewModel : BaseUCViewModel() {
    val emailCheckLiveData by lazy { NoStickyLiveData<IdentifyIdCheckResult>() }
    val emailBindLiveData by lazy { NoStickyLiveData<Boolean>() }
    val emailVerifyLiveData by lazy { NoStickyLiveData<Boolean>() }
    val syncAccountInfoLiveData by lazy { NoStickyLiveData<Boolean>() }
    /**
     * Send-code status: 1 start, 2 success, 3 complete, 4 failed, and 5 or 6 for the recognised
     * server error codes.
     */
    val emailSendVerifyCodeLiveData by lazy { NoStickyLiveData<Int>() }
    /**
     * Shared status for bind, identify check, register and verify: 1 on start and 3 on complete
     * for all of them, with 2 on success only from register and verify.
     */
    val emailOperationResultLiveData by lazy { NoStickyLiveData<Int>() }
    val emailModifyPasswordLiveData by lazy { NoStickyLiveData<EmailModifyPasswordResult>() }


    /**
     * Reached only through safe calls, so a null instance skips the request silently.
     */
    private val emailManager by lazy { EmailApiManager.getInstance() }

    fun checkPasswordAndBind(
        activity: Activity,
        email: String?,
        password: String,
        verifyCode: String?,
        lengthCheckOnly: Boolean
    ) {
        // lengthCheckOnly selects the length-only check instead of checkPasswordNew. If either
        // check fails, the method returns before binding.
        if (lengthCheckOnly) {
            if (!(CheckUtil.checkPasswordLength(
                    activity,
                    password
                ))
            ) {
                return
            }
        } else {
            if (!(CheckUtil.checkPasswordNew(
                    activity,
                    password
                ))
            ) {
                return
            }
        }
        bindEmail(activity, email, password, verifyCode)
    }

    fun bindEmail(
        activity: Activity,
        email: String?,
        password: String,
        verifyCode: String?
    ) {
        // The email format is checked here, so checkPasswordAndBind ends up validating both the
        // password and the email.
        if (CheckUtil.checkEmail(activity, email)) {
            emailManager?.bindWithEmail(activity, email, password, verifyCode, object : UserApiActionCallback() {
                override fun onStart() {
                    super.onStart()
                    emailOperationResultLiveData.value = 1
                }

                // Success is reported on emailBindLiveData rather than as status 2; the toast
                // fills the bound email into the success string.
                override fun onSuccess() {
                    ToastUtil.showToastShort(
                        activity,
                        StringUtil.documentReplace(
                            activity.getStringById(R.string.sdk_uc_bind_email_suc), email
                        )
                    )
                    emailBindLiveData.postValue(true)
                }

                // Sets 3 to close the status sequence that onStart opened.
                override fun onComplete() {
                    emailOperationResultLiveData.value = 3
                }
            })
        }
    }

    fun checkIdentifyId(activity: Activity, email: String?) {
        if (CheckUtil.checkEmail(activity, email)) {
            // The four validity and existence flags arrive together and are bundled into a single
            // IdentifyIdCheckResult; the operation channel gets only 1 and 3 here.
            emailManager?.checkIdentifyId(activity, email, object : CheckIdentifyIdCallback() {
                override fun onStart() {
                    emailOperationResultLiveData.value = 1
                }

                override fun onComplete() {
                    emailOperationResultLiveData.value = 3
                }

                override fun onSuccess(
                    isEmailValid: Boolean,
                    isMobileValid: Boolean,
                    isEmailAsServiceIdExist: Boolean,
                    isMobileAsServiceIdExist: Boolean
                ) {
                    emailCheckLiveData.value = IdentifyIdCheckResult(
                        isEmailValid,
                        isMobileValid,
                        isEmailAsServiceIdExist,
                        isMobileAsServiceIdExist
                    )
                }
            })
        }
    }


    /**
     * Returns null when emailManager is null.
     */
    fun getAutoLoginSession(email: String?): String? {
        return emailManager?.getAutoLoginSession(email)
    }

    fun loginWithEmail(activity: Activity, email: String?, password: String?) {
        // Both the email and the login password must pass before any request is sent.
        if (CheckUtil.checkEmail(activity, email) && CheckUtil.checkPasswordForLogin(
                activity,
                password
            )
        ) {
            emailManager?.loginWithEmail(activity, email, password, object : UserApiActionCallback() {
                override fun onStart() {
                    super.onStart()
                    loginResultLiveData.value = 1
                }

                // Login success sets 2 and turns the autofill-save toggle on, whereas the base
                // callback and verifySessionId set it to false.
                override fun onSuccess() {
                    super.onSuccess()
                    loginResultLiveData.value = 2
                    saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(true)
                }

                override fun onComplete() {
                    loginResultLiveData.value = 3
                }

            })
        }
    }

    fun modifyPassword(
        activity: Activity?,
        oldPassword: String?,
        password: String?,
        repeatPassword: String?
    ) {
        if (CheckUtil.checkModifyPassword(
                activity,
                oldPassword,
                password,
                repeatPassword
            )
        ) {
            // Each phase posts a new EmailModifyPasswordResult with only its own flag set, so
            // observers see isStart, isSuccess and isCompleted in separate emissions.
            emailManager?.modifyPassword(
                activity,
                oldPassword,
                password,
                object : UserApiActionCallback() {
                    override fun onStart() {
                        super.onStart()
                        emailModifyPasswordLiveData.value =
                            EmailModifyPasswordResult(isStart = true)
                    }

                    override fun onSuccess() {
                        super.onSuccess()
                        emailModifyPasswordLiveData.value = EmailModifyPasswordResult(isSuccess = true)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        emailModifyPasswordLiveData.value =
                            EmailModifyPasswordResult(isCompleted = true)
                    }

                })
        }
    }

    fun registerWithEmail(
        activity: Activity,
        email: String?,
        password: String?,
        verifyCode: String?
    ) {
        // Uses the same checkPasswordNew rule as checkPasswordAndBind's full mode.
        if (CheckUtil.checkEmail(activity, email) && CheckUtil.checkPasswordNew(
                activity,
                password
            )
        ) {
            emailManager?.registerWithEmail(
                activity,
                email,
                password,
                verifyCode,
                object : UserApiActionCallback() {
                    override fun onStart() {
                        super.onStart()
                        emailOperationResultLiveData.value = 1
                    }

                    // Shows the registration toast, then sets status 2.
                    override fun onSuccess() {
                        ToastUtil.showToastShort(
                            activity,
                            R.string.sdk_registration_completed_message
                        )
                        emailOperationResultLiveData.value = 2
                    }

                    override fun onComplete() {
                        emailOperationResultLiveData.value = 3
                    }
                })
        }
    }

    fun removeAutoLoginSession(email: String?) {
        emailManager?.removeAutoLoginSession(email)
    }

    fun resetEmailPassword(
        activity: Activity?,
        email: String?,
        password: String?,
        verifyCode: String?
    ) {
        // The email itself is not validated locally before the reset request.
        if (CheckUtil.checkVerifyCodeNew(
                activity,
                password,
                password,
                verifyCode
            )
        ) {
            emailManager?.resetEmailPassword(
                activity,
                email,
                password,
                verifyCode,
                object : UserApiActionCallback() {
                    override fun onStart() {
                        super.onStart()
                        resetPasswordLiveData.value =
                            PassportResetPasswordResult(isStart = true)
                    }

                    override fun onSuccess() {
                        super.onSuccess()
                        // Success carries email as userName in the result.
                        resetPasswordLiveData.value =
                            PassportResetPasswordResult(isSuccess = true, userName = email)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        resetPasswordLiveData.value =
                            PassportResetPasswordResult(isCompleted = true)
                    }
                })
        }
    }

    /**
     * There is no local email check. Results are sent with postValue: 2 on success and 5 for the
     * matched server code.
     */
    fun sendEmailVerifyCode(activity: Activity, email: String?) {
        emailManager?.sendVerifyCodeToEmailV5(
            activity,
            email,
            StringFog.decrypt(""),
            object : UserApiActionCallback() {
                override fun onSuccess() {
                    super.onSuccess()
                    emailSendVerifyCodeLiveData.postValue(2)
                }

                // For the matched code it posts 5 and returns true; any other code goes to
                // super.onServerError and its result is returned.
                override fun onServerError(code: String?, error: String?): Boolean {
                    if (TextUtils.equals(StringFog.decrypt(""), code)) {
                        emailSendVerifyCodeLiveData.postValue(5)
                        return true
                    }
                    return super.onServerError(code, error)
                }
            })
    }

    /**
     * Sends the same request and reports the same way as sendEmailVerifyCode, with no start,
     * complete or failure status.
     */
    fun sendEmailVerifyCodeQuiet(activity: Activity, email: String?) {
        emailManager?.sendVerifyCodeToEmailV5(
            activity,
            email,
            StringFog.decrypt(""),
            object : UserApiActionCallback() {
                override fun onSuccess() {
                    super.onSuccess()
                    emailSendVerifyCodeLiveData.postValue(2)
                }

                override fun onServerError(code: String?, error: String?): Boolean {
                    if (TextUtils.equals(StringFog.decrypt(""), code)) {
                        emailSendVerifyCodeLiveData.postValue(5)
                        return true
                    }
                    return super.onServerError(code, error)
                }
            })
    }

    /**
     * The full-status variant: it is gated by checkEmail and uses direct value assignments for 1
     * through 6.
     */
    fun sendEmailVerifyCodeWithResult(activity: Activity, email: String?) {
        if (CheckUtil.checkEmail(activity, email)) {
            emailManager?.sendVerifyCodeToEmailV5(
                activity,
                email,
                StringFog.decrypt(""),
                object : UserApiActionCallback() {
                    override fun onStart() {
                        super.onStart()
                        emailSendVerifyCodeLiveData.value = 1
                    }

                    override fun onSuccess() {
                        super.onSuccess()
                        emailSendVerifyCodeLiveData.value = 2
                    }

                    override fun onComplete() {
                        super.onComplete()
                        emailSendVerifyCodeLiveData.value = 3
                    }

                    override fun onFailed() {
                        super.onFailed()
                        emailSendVerifyCodeLiveData.value = 4
                    }

                    // 两种服务端错误码分别映射为不同的结果状态
                    override fun onServerError(code: String?, error: String?): Boolean {
                        // The codes are tested in order, so a code matching the first constant
                        // yields 6 and never reaches the check for 5; unmatched codes go to super.
                        if (TextUtils.equals(StringFog.decrypt(""), code)) {
                            emailSendVerifyCodeLiveData.value = 6
                            return true
                        }
                        if (TextUtils.equals(StringFog.decrypt(""), code)) {
                            emailSendVerifyCodeLiveData.value = 5
                            return true
                        }
                        return super.onServerError(code, error)
                    }
                })
        }
    }

    fun verifyEmail(activity: Activity, email: String?) {
        if (CheckUtil.checkEmail(activity, email)) {
            // Reports 1, 2 and 3 on the shared operation channel.
            emailManager?.verifyEmail(activity, email, object : UserApiActionCallback() {
                override fun onStart() {
                    super.onStart()
                    emailOperationResultLiveData.value = 1
                }

                override fun onSuccess() {
                    emailOperationResultLiveData.value = 2
                }

                override fun onComplete() {
                    emailOperationResultLiveData.value = 3
                }

            })
        }
    }

    fun verifySessionId(
        activity: Activity?, email: String?,
        sessionId: String?,
        verifyCode: String?,
        isRegister: Boolean,
        isBind: Boolean
    ) {
        // There is no local validation, so the request is sent whatever email, sessionId and
        // verifyCode hold; isRegister and isBind are passed through unchanged.
        emailManager?.verifySessionId(
            activity,
            // 根据是否为邮箱格式选择ID类型
            if (StringUtil.isEmailValid(email)) StringFog.decrypt("") else StringFog.decrypt(""),
            email,
            sessionId,
            verifyCode,
            isRegister,
            isBind,
            object : UserApiActionCallback() {
                override fun onStart() {
                    super.onStart()
                    loginResultLiveData.value = 1
                }

                // Success sets 2 and the autofill toggle to false. Only this flow also reports 4
                // on failure on loginResultLiveData.
                override fun onSuccess() {
                    super.onSuccess()
                    loginResultLiveData.value = 2
                    saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(false)
                }

                override fun onFailed() {
                    super.onFailed()
                    loginResultLiveData.value = 4
                }

                override fun onComplete() {
                    super.onComplete()
                    loginResultLiveData.value = 3
                }
            })
    }
}
