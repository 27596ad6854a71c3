/*
 * Turns the single SdkHttpResult emitted by an RxJava Observable into an HttpResult from a
 * suspending call. execute awaits the observable, URL-decodes rspData when the result reports
 * success, and hands that string to the subclass's onSuccess. A non-success result is turned into
 * a BusinessError carrying rtnCode and rtnMsg. Failures from awaiting, from decoding or onSuccess,
 * or from the non-success branch are routed through dispatchError, which picks a user-facing
 * message through the open handle hooks and may show a toast.
 */
package com.ixriza.sdk.user.base.http

import android.text.TextUtils
import android.util.Log

import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.http.model.SdkHttpResult
import com.ixriza.sdk.core.util.NetWorkUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog

import io.reactivex.Observable

import java.net.URLDecoder
import java.util.HashMap

import kotlinx.coroutines.rx2.awaitSingle

/**
 * showToast only affects BusinessError failures; network and other errors never toast here.
 */
abstract class SdkHttpResultHandler<T> constructor(val observable: Observable<SdkHttpResult>,
                                                   val showToast: Boolean = false) {

    @Suppress("PropertyName")
    val UTF8 = StringFog.decrypt("")

    @Suppress("PropertyName")
    val LOCAL_ERROR_MESSAGE = StringFog.decrypt("")

    /**
     * 执行外部 SDK 的请求，并处理结果。
     */
    suspend fun execute(): HttpResult<T> {

        val sdkHttpResult: SdkHttpResult

        try {
            // Any error from the observable, including finishing without emitting an item, is
            // caught below and turned into an Error result.
            sdkHttpResult = observable.awaitSingle()
        } catch (throwable: Throwable) {
            return dispatchError(throwable)
        }

        try {
            if (sdkHttpResult.isSuccess()) {
                return try {
                    // 1, decode string data
                    // 2, parse string data
                    // 3, dispatch user data.
                    val rspDataString = sdkHttpResult.rspData.toString()
                    // An empty rspData skips URL decoding, so onSuccess receives an empty string
                    // rather than a decode call.
                    val rspDecodeDataString = if (TextUtils.isEmpty(rspDataString)) {
                        ""
                    } else {
                        // The charset name passed to the decoder comes from StringFog.decrypt.
                        URLDecoder.decode(rspDataString, StringFog.decrypt(""))
                    }
                    onSuccess(rspDecodeDataString)
                } catch (throwable: Throwable) {
                    // Decode or parse failures, including exceptions thrown by onSuccess, are
                    // logged and then replaced by a generic BusinessError with the localized
                    // failed-to-retrieve message. The logging is wrapped in its own try so that a
                    // logging failure cannot replace that result.
                    try {
                        val extra = HashMap<String, String>()
                        extra[StringFog.decrypt("")] = StringFog.decrypt("")
                        extra[StringFog.decrypt("")] = sdkHttpResult.toString()
                        extra[StringFog.decrypt("")] = Log.getStackTraceString(throwable)
                        IxriZaLogger.logInfo(StringFog.decrypt(""), extra)
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                    }
                    dispatchError(BusinessError(StringFog.decrypt(""),
                            IxriZaCore.getGameActivity().getString(R.string.sdk_failed_to_retrieve_data_tooltip)))
                }
            } else {
                // The server answered but reported failure, so the full result is logged before it
                // is converted into a BusinessError.
                try {
                    val extra = HashMap<String, String>()
                    extra[StringFog.decrypt("")] = StringFog.decrypt("")
                    extra[StringFog.decrypt("")] = sdkHttpResult.toString()
                    IxriZaLogger.logInfo(StringFog.decrypt(""), extra)
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
                // Wrapping rtnCode and rtnMsg as a BusinessError lets dispatchError apply the
                // server-message hook and the optional toast.
                return dispatchError(BusinessError(sdkHttpResult.rtnCode, sdkHttpResult.rtnMsg))
            }
        } catch (throwable: Throwable) {
            // Catches anything the branches above did not handle, such as isSuccess or the
            // failed-to-retrieve getString call throwing.
            return dispatchError(throwable)
        }
    }

    /**
     * dispatch error.
     * 1, parse error
     * 2, dispatch toast
     *
     * @param throwable Throwable?
     * @return HttpResult.Error
     */
    @Suppress("MemberVisibilityCanBePrivate")
    private fun dispatchError(throwable: Throwable?): HttpResult.Error<T> {
        // dispatchError does not throw; if building the message fails, the outer catch returns an
        // Error holding that new exception and the default errorMsg.
        return try {
            if (throwable == null) {
                return HttpResult.Error()
            }
            // 错误信息
            var errorMessage: String? = null
            // The network check runs first, so a throwable that counts as a network exception gets
            // the connectivity message even if it is also a BusinessError.
            if (NetWorkUtil.isNetworkException(throwable)) {
                // 网络异常（无网络）
                errorMessage = handleNetworkErrorMsg(throwable)
            } else if (throwable is BusinessError) {
                errorMessage = handleServerErrorMsg(throwable.rtnCode, throwable.message)
                // The toast uses the raw code and message, not the value returned by
                // handleServerErrorMsg. It is skipped when either one is empty.
                if (showToast && !TextUtils.isEmpty(throwable.rtnCode) && !TextUtils.isEmpty(throwable.message)) {
                    handleShowServerErrorToast(throwable.rtnCode, throwable.message)
                }
            }

            // When no hook produced a message, for example an IllegalStateException("boom") that
            // is neither a network error nor a BusinessError, errorMsg falls back to the
            // throwable's own message, here "boom", or to the default when that message is null.
            if (TextUtils.isEmpty(errorMessage)) {
                HttpResult.Error(throwable, throwable.message ?: "")
            } else {
                HttpResult.Error(throwable, errorMessage!!)
            }
        } catch (throwable: Throwable) {
            IxriZaLogger.logError(throwable)
            HttpResult.Error(throwable)
        }
    }

    /**
     * Failure hook for subclasses.
     *
     * @param e Throwable?
     */
    open fun onFailed(e: Throwable?) {
    }

    /**
     * handler success
     *
     * @return HttpResult
     */
    abstract fun onSuccess(rspData: String): HttpResult.Success<T>

    /**
     * handle network error message.
     *
     * @param throwable Throwable?
     * @return String?
     */
    open fun handleNetworkErrorMsg(throwable: Throwable?): String? {
        // Default network message is a localized string read through the game activity, so it
        // needs that activity to be available.
        return IxriZaCore.getGameActivity().getString(R.string.sdk_internet_connection_error_tooltip)
    }

    /**
     * handle server error message.
     *
     * @param rtnCode String?
     * @param rtnMessage String?
     * @return String?
     */
    open fun handleServerErrorMsg(rtnCode: String?, rtnMessage: String?): String? {
        // Default ignores rtnCode and passes the server message through unchanged.
        return rtnMessage
    }

    /**
     * show server error message.
     *
     * @param rtnCode String?
     * @param rtnMessage String?
     */
    open fun handleShowServerErrorToast(rtnCode: String?, rtnMessage: String?) {
        // Shown on the application context, so it does not depend on the game activity.
        ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), rtnMessage)
    }

    /**
     * 自定义构建异常。
     *
     * @constructor
     *
     * @param rtnCode String
     * @param rtnMessage String?
     */
    class BusinessError(var rtnCode: String, rtnMessage: String?) : Throwable(rtnMessage)
}
