/*
 * Turns mobile-number login, registration, password reset, verification-code sending and checking,
 * identity lookup and binding into MobileApiManager calls, and reports their progress as integer
 * states on live-data streams. Most request methods first run a CheckUtil validation that can end
 * the call early. They then encrypt the phone number or email through the private encrypt helper.
 * Finally they pass an anonymous callback whose onStart, onSuccess, onFailed and onComplete hooks
 * post status codes. Across these callbacks, 1 marks start, 2 success, 3 completion and 4 failure,
 * while 5 and 7 flag specific server error codes.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.CheckIdentifyIdCallback
import com.ixriza.sdk.user.base.MobileApiManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.IdentifyIdCheckResult
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.NoStickyLiveData
import com.ixriza.sdk.user.base.util.encrypt
import com.ixriza.sdk.user.base.util.getStringById

/**
 * Login results, the autofill-save toggle and reset-password results are posted to
 * loginResultLiveData, saveAutofillDialogToggleLiveData and resetPasswordLiveData, which are not
 * declared in this class and so come from BaseUCViewModel.
 */
class MobileViewModel : BaseUCViewModel() {

    /**
     * Each stream is created lazily on first access, so only the streams a screen touches are
     * allocated. The private ones are reached through the getter methods below.
     */
    private val mobileBindLiveData by lazy { NoStickyLiveData<Boolean>() }
    /**
     * Shared progress stream for registration, identity checks and binding. It gets 1 when a
     * request starts and 3 when it completes, plus 4 when an identity check fails.
     */
    val mobileOperationResultLiveData: NoStickyLiveData<Int> by lazy { NoStickyLiveData<Int>() }
    private val mobileCheckLiveData by lazy { NoStickyLiveData<IdentifyIdCheckResult>() }
    private val mobileSendVerifyCodeLiveData by lazy { NoStickyLiveData<Int>() }
    /**
     * No method in this class writes to it. It is public, so code outside this class can post or
     * observe a picked CountryMobileAreaCodeInfo.
     */
    val pickerCountryLiveData: NoStickyLiveData<CountryMobileAreaCodeInfo> by lazy { NoStickyLiveData<CountryMobileAreaCodeInfo>() }
    /**
     * Result stream for verification-code checks: 1 on start, 2 on success and 3 on completion.
     * Only verifyMobileCode also posts 4 on failure.
     */
    val vcodeVerifyLiveData: NoStickyLiveData<Int> by lazy { NoStickyLiveData<Int>() }

    /**
     * A single MobileApiManager, built on first use and shared by every request this view model
     * sends.
     */
    private val mobileManager: MobileApiManager? by lazy {
        MobileApiManager()
    }

    fun getBindLiveData(): NoStickyLiveData<Boolean> {
        return mobileBindLiveData
    }

    fun getIdentifyIdCheckLiveData(): NoStickyLiveData<IdentifyIdCheckResult> {
        return mobileCheckLiveData
    }

    fun getSendVerifyCodeLiveData(): NoStickyLiveData<Int> {
        return mobileSendVerifyCodeLiveData
    }

    private fun handleParams(params: Map<String, Any>?) {
    }

    /**
     * Encrypts through the encrypt extension. If that throws, the stack trace is logged and the
     * input is returned unchanged, so the request still goes out with the plain value.
     */
    private fun encrypt(encStr: String?): String? {
        return try {
            encStr.encrypt()
        } catch (exception: Throwable) {
            LogUtil.e(Log.getStackTraceString(exception))
            encStr
        }
    }

    /**
     * Validates the mobile and password, with isEncrypt passed to CheckUtil too, and returns
     * without a request if the check fails. The number is encrypted only when isEncrypt is true
     * and is otherwise sent as given. The password is always forwarded unchanged.
     */
    fun loginMobile(activity: Activity, isEncrypt: Boolean, areaCode: String?, mobile: String?, password: String?) {
        if (!com.ixriza.sdk.user.base.util.CheckUtil.checkLoginForMobile(activity, mobile, password, isEncrypt)) {
            return
        }

        val encryptStr = if (isEncrypt) {
            encrypt(mobile)
        } else {
            mobile
        }

        mobileManager?.loginWithMobile(activity, areaCode, encryptStr, password, object : UserApiActionCallback() {
            override fun onStart() {
                super.onStart()
                loginResultLiveData.setValue(1)
            }

            override fun onSuccess() {
                super.onSuccess()
                loginResultLiveData.setValue(2)
                // Posted right after success state 2, so that observers of the autofill toggle
                // learn which login mode succeeded.
                saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(isEncrypt)
            }

            override fun onComplete() {
                loginResultLiveData.setValue(3);
            }
        })
    }

    /**
     * Only the password is validated here. The mobile number is always encrypted, and the
     * verification code and refer are forwarded untouched.
     */
    fun registerMobile(
        activity: Activity,
        areaCode: String?,
        mobile: String?,
        vcode: String?,
        password: String?,
        refer: String?
    ) {
        if (!CheckUtil.checkPasswordNew(activity, password)) {
            return
        }

        val encryptStr = encrypt(mobile)

        mobileManager?.registerWithMobile(
            activity, areaCode, encryptStr, vcode, password, refer,
            object : UserApiActionCallback() {
                override fun onStart() {
                    mobileOperationResultLiveData.setValue(1)
                }

                override fun onSuccess() {
                    // The toast is shown before state 2 is posted, so it appears even if the
                    // success observer closes the screen.
                    ToastUtil.showToastShort(activity, R.string.sdk_registration_completed_message)
                    mobileOperationResultLiveData.setValue(2)
                }

                override fun onComplete() {
                    mobileOperationResultLiveData.setValue(3);
                }
            })
    }

    /**
     * With isEncrypt true, the raw mobile is validated and encrypted here. With isEncrypt false,
     * encodeMobile is sent as is and no mobile check runs. In both modes, the code and both
     * password entries must pass checkVerifyCodeNew. Example: isEncrypt=false with encodeMobile
     * set and mobile null sends encodeMobile, and the success result then has a null userName.
     */
    fun resetPasswordByMobile(
        activity: Activity?,
        isEncrypt: Boolean,
        mobile: String?,
        encodeMobile: String?,
        areaCode: String?,
        vcode: String?,
        passwordSid: String?,
        refer: String?,
        pwd: String?,
        rePwd: String?
    ) {
        val mobileParam = if (isEncrypt) {
            if (!CheckUtil.checkMobile(activity, mobile, areaCode, passwordSid, refer)) {
                return
            }
            encrypt(mobile)
        } else {
            encodeMobile
        }
        if (!CheckUtil.checkVerifyCodeNew(activity, pwd, rePwd, vcode)) {
            return
        }

        mobileManager?.resetMobilePassword(activity, mobileParam, areaCode, vcode, pwd, passwordSid, object : UserApiActionCallback() {
            override fun onStart() {
                super.onStart()
                // Each phase posts a new PassportResetPasswordResult built with only its own flag
                // argument, so observers tell the phases apart by that flag.
                resetPasswordLiveData.setValue(PassportResetPasswordResult(isStart = true))
            }

            override fun onSuccess() {
                super.onSuccess()
                // userName carries the raw mobile argument, not the value that was actually sent.
                resetPasswordLiveData.setValue(PassportResetPasswordResult(isSuccess = true, userName = mobile))
            }

            override fun onComplete() {
                super.onComplete()
                resetPasswordLiveData.setValue(PassportResetPasswordResult(isCompleted = true))
            }
        })
    }

    /**
     * Validates and encrypts the number, then requests a code. This stream gets 2 on success or 5
     * for one specific server error code, and nothing on start or completion.
     */
    fun sendMobileVerifyCode(
        activity: Activity,
        mobile: String?,
        areaCode: String?,
        sessionToken: String?,
        verifyCode: String?,
        refer: String?
    ) {
        if (!CheckUtil.checkMobile(activity, mobile, areaCode, sessionToken, refer)) {
            return
        }
        val encryptMobile = encrypt(mobile)
        mobileManager?.sendVerifyCodeToMobileV5(
            activity, encryptMobile, areaCode, sessionToken, verifyCode, StringFog.decrypt(""),
            object : UserApiActionCallback() {
                override fun onSuccess() {
                    super.onSuccess()
                    getSendVerifyCodeLiveData().setValue(2)
                }

                override fun onServerError(code: String?, msg: String?): Boolean {
                    // A match posts 5 and returns true. Any other code is passed to the base
                    // onServerError, and its result is returned.
                    if (TextUtils.equals(StringFog.decrypt(""), code)) {
                        getSendVerifyCodeLiveData().setValue(5)
                        return true
                    }
                    return super.onServerError(code, msg)
                }
            })
    }

    /**
     * Same validation, encryption, request and result codes as sendMobileVerifyCode.
     */
    fun sendMobileVerifyCodeQuick(
        activity: Activity,
        mobile: String?,
        areaCode: String?,
        sessionToken: String?,
        verifyCode: String?,
        refer: String?
    ) {
        if (!CheckUtil.checkMobile(activity, mobile, areaCode, sessionToken, refer)) {
            return
        }
        val encryptMobile = encrypt(mobile)
        mobileManager?.sendVerifyCodeToMobileV5(
            activity, encryptMobile, areaCode, sessionToken, verifyCode, StringFog.decrypt(""),
            object : UserApiActionCallback() {
                override fun onSuccess() {
                    super.onSuccess()
                    getSendVerifyCodeLiveData().setValue(2)
                }

                override fun onServerError(code: String?, msg: String?): Boolean {
                    if (TextUtils.equals(StringFog.decrypt(""), code)) {
                        getSendVerifyCodeLiveData().setValue(5)
                        return true
                    }
                    return super.onServerError(code, msg)
                }
            })
    }

    /**
     * Posts 1 on start, 4 on failure, 2 on success, and 7 or 5 for two specific server error
     * codes. With isEncrypt false, the number skips validation and is sent unencrypted.
     */
    fun sendMobileVerifyCodeWithStatus(
        activity: Activity,
        isEncrypt: Boolean,
        mobile: String?,
        areaCode: String?,
        sessionToken: String?,
        verifyCode: String?,
        refer: String?
    ) {
        val actualMobile = if (isEncrypt) {
            if (!com.ixriza.sdk.user.base.util.CheckUtil.checkMobile(activity, mobile, areaCode, sessionToken, refer)) {
                return
            }
            encrypt(mobile)
        } else {
            mobile
        }

        mobileManager?.sendVerifyCodeToMobileV5(
            activity, actualMobile, areaCode, sessionToken, verifyCode,
            StringFog.decrypt(""),
            object : UserApiActionCallback() {
                override fun onStart() {
                    super.onStart()
                    getSendVerifyCodeLiveData().setValue(1)
                }

                override fun onFailed() {
                    super.onFailed()
                    getSendVerifyCodeLiveData().setValue(4)
                }

                override fun onServerError(code: String?, msg: String?): Boolean {
                    // The comparisons run in order, and the first matching code decides the posted
                    // value. A code matching neither is left to the base handler.
                    if (TextUtils.equals(StringFog.decrypt(""), code)) {
                        getSendVerifyCodeLiveData().setValue(7)
                        return true
                    }
                    if (TextUtils.equals(StringFog.decrypt(""), code)) {
                        getSendVerifyCodeLiveData().setValue(5)
                        return true
                    }
                    return super.onServerError(code, msg)
                }

                override fun onSuccess() {
                    super.onSuccess()
                    getSendVerifyCodeLiveData().setValue(2)
                }
            })
    }

    /**
     * Works like checkMobileVerifyCode, except that with isEncrypt false the number is sent as
     * given without the mobile check. The verification code is validated in both modes.
     */
    fun verifyMobileCodeOptional(
        activity: Activity?,
        isEncrypt: Boolean,
        mobile: String?,
        areaCode: String?,
        sessionToken: String?,
        verifyCode: String?,
        refer: String?
    ) {
        val actualMobile = if (isEncrypt) {
            if (!CheckUtil.checkMobile(activity, mobile, areaCode, sessionToken, refer)) {
                return
            }
            encrypt(mobile)
        } else {
            mobile
        }
        if (!com.ixriza.sdk.user.base.util.CheckUtil.checkVerifyCode(activity, verifyCode)) {
            return
        }

        mobileManager?.checkVerifyCode(
            activity, actualMobile, areaCode, verifyCode, sessionToken,
            StringFog.decrypt(""), object : UserApiActionCallback() {

                // There is no onFailed override here, so this method never posts failure value 4
                // to the stream.
                override fun onSuccess() {
                    vcodeVerifyLiveData.setValue(2)
                }

                override fun onStart() {
                    vcodeVerifyLiveData.setValue(1)
                }

                override fun onComplete() {
                    vcodeVerifyLiveData.setValue(3);
                }
            })
    }

    /**
     * Validates the number and the code before encrypting, then has the server check the code.
     * Results reach vcodeVerifyLiveData as 1, 2 and 3.
     */
    fun checkMobileVerifyCode(
        activity: Activity?,
        mobile: String?,
        areaCode: String?,
        sessionToken: String?,
        verifyCode: String?,
        refer: String?
    ) {
        if (!CheckUtil.checkMobile(activity, mobile, areaCode, sessionToken, refer)) {
            return
        }
        if (!CheckUtil.checkVerifyCode(activity, verifyCode)) {
            return
        }
        val encryptMobile = encrypt(mobile)

        mobileManager?.checkVerifyCode(
            activity, encryptMobile, areaCode, verifyCode, sessionToken,
            StringFog.decrypt(""), object : UserApiActionCallback() {

                override fun onSuccess() {
                    vcodeVerifyLiveData.setValue(2)
                }

                override fun onStart() {
                    vcodeVerifyLiveData.setValue(1)
                }

                override fun onComplete() {
                    vcodeVerifyLiveData.setValue(3);
                }
            })
    }

    /**
     * Same as checkMobileVerifyCode, but it also posts 4 on failure, so observers can tell a
     * rejected code from a finished one.
     */
    fun verifyMobileCode(
        activity: Activity?,
        mobile: String?,
        areaCode: String?,
        sessionToken: String?,
        verifyCode: String?,
        refer: String?
    ) {
        if (!CheckUtil.checkMobile(activity, mobile, areaCode, sessionToken, refer)) {
            return
        }
        if (!CheckUtil.checkVerifyCode(activity, verifyCode)) {
            return
        }
        val encryptMobile = encrypt(mobile)
        mobileManager?.checkVerifyCode(
            activity, encryptMobile, areaCode, verifyCode, sessionToken,
            StringFog.decrypt(""), object : UserApiActionCallback() {

                override fun onSuccess() {
                    vcodeVerifyLiveData.setValue(2)
                }

                override fun onStart() {
                    vcodeVerifyLiveData.setValue(1)
                }

                override fun onFailed() {
                    vcodeVerifyLiveData.setValue(4)
                }

                override fun onComplete() {
                    vcodeVerifyLiveData.setValue(3)
                }
            })
    }

    /**
     * identifyId is passed to CheckUtil.checkMobile in the position that other methods use for the
     * session token. Progress goes to mobileOperationResultLiveData. The registered, password,
     * email and mobile flags go to the identify-check stream as one IdentifyIdCheckResult.
     */
    fun checkIdentifyId(
        activity: Activity,
        areaCode: String?,
        mobile: String?,
        identifyId: String?,
        refer: String?
    ) {
        if (!CheckUtil.checkMobile(activity, mobile, areaCode, identifyId, refer)) {
            return
        }
        val encryptMobile = encrypt(mobile)

        mobileManager?.checkIdentifyId(activity, areaCode, encryptMobile, identifyId, object : CheckIdentifyIdCallback() {
            override fun onStart() {
                mobileOperationResultLiveData.setValue(1)
            }

            override fun onSuccess(isRegistered: Boolean, hasPassword: Boolean, hasEmail: Boolean, hasMobile: Boolean) {
                getIdentifyIdCheckLiveData().setValue(
                    IdentifyIdCheckResult(
                        isRegistered, hasPassword,
                        hasEmail, hasMobile
                    )
                )
            }

            override fun onFailed() {
                mobileOperationResultLiveData.setValue(4)
            }

            override fun onComplete() {
                mobileOperationResultLiveData.setValue(3)
            }
        })
    }

    /**
     * No validation runs before the request. An empty string and uid fill the two slots that
     * bindEmail uses for uid and uCode.
     */
    fun bindMobile(activity: Activity, areaCode: String?, mobile: String?, vcode: String?, uid: String?) {
        val encryptMobile = encrypt(mobile)

        mobileManager?.bindWithMobile(
            activity, areaCode, encryptMobile, vcode, "", uid,
            object : UserApiActionCallback() {
                override fun onStart() {
                    mobileOperationResultLiveData.setValue(1)
                }

                override fun onSuccess() {
                    // The toast shows the plain, unencrypted mobile, inserted into the resource
                    // text by StringUtil.documentReplace.
                    ToastUtil.showToastShort(activity, StringUtil.documentReplace(activity.getStringById(R.string.sdk_uc_bind_email_suc), mobile))
                    // postValue delivers later on the main thread, while onComplete uses setValue.
                    // Observers of the bind stream may therefore see true after state 3 has
                    // already arrived.
                    getBindLiveData().postValue(true)
                }

                override fun onComplete() {
                    mobileOperationResultLiveData.setValue(3);
                }
            })
    }

    /**
     * The email is encrypted with the same helper and sent through bindWithMobile. Here uid and
     * uCode fill the slots that bindMobile fills with an empty string and its uid.
     */
    fun bindEmail(activity: Activity, areaCode: String?, email: String?, vcode: String?, uid: String, uCode: String?) {
        if (!CheckUtil.checkPasswordNew(activity, uid)) {
            return
        }

        val encryptMobile = encrypt(email)

        mobileManager?.bindWithMobile(
            activity, areaCode, encryptMobile, vcode, uid, uCode,
            object : UserApiActionCallback() {
                override fun onStart() {
                    mobileOperationResultLiveData.setValue(1)
                }

                override fun onSuccess() {
                    ToastUtil.showToastShort(activity, StringUtil.documentReplace(activity.getStringById(R.string.sdk_uc_bind_email_suc), email))
                    getBindLiveData().postValue(true);
                }

                override fun onComplete() {
                    mobileOperationResultLiveData.setValue(3);
                }
            })
    }

}
