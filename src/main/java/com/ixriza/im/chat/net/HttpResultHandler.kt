/*
 * Wraps a Retrofit call that returns the API envelope and turns its outcome into the local
 * HttpResult. execute() runs the call and URL-decodes the payload of a successful envelope. Every
 * other outcome goes through dispatchError, which picks the message through open hooks that
 * subclasses can override. The retry overload runs one attempt and hands this handler to an
 * IRetryPolicy when the failure qualifies.
 */
package com.ixriza.im.chat.net

import android.text.TextUtils
import android.util.Log
import com.ixriza.chat.core.R
import com.ixriza.im.chat.net.HttpResult.Error
import com.ixriza.im.chat.net.HttpResult.Success
import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.http.SdkHttpResponseCode
import com.ixriza.sdk.core.util.NetWorkUtil
import retrofit2.Response
import java.net.URLDecoder
import java.util.HashMap
import com.ixriza.im.chat.net.api.result.HttpResult as ApiHttpResult

open class HttpResultHandler(private val httpResult: () -> Response<ApiHttpResult>) {

    private val UTF8 = "UTF-8"

    open fun handleNetworkErrorMsg(throwable: Throwable?): String? {
        return IxriZaCore.getGameActivity().getString(R.string.sdk_internet_connection_error_tooltip)
    }

    open fun handleShowServerErrorToast(rtnCode: String?, rtnMessage: String?) {
        ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), rtnMessage)
    }

    open fun handleServerErrorMsg(rtnCode: String?, rtnMessage: String?): String? {
        return rtnMessage
    }

    /**
     * Never throws. A null cause gives an Error with no exception and an empty message, and a
     * failing hook is logged and wrapped instead.
     */
    private fun dispatchError(throwable: Throwable?): Error<String> {
        return try {
            if (throwable == null) {
                Error()
            } else {
                val errorMsg = when {
                    NetWorkUtil.isNetworkException(throwable) -> {
                        handleNetworkErrorMsg(throwable)
                    }

                    throwable is BusinessError -> {
                        handleServerErrorMsg(throwable.rtnCode, throwable.message)
                    }

                    else -> null
                }
                // An empty or null hook result falls back to the throwable's own message. For
                // example, a plain IllegalStateException("x") gives "x", and "" when it has no
                // message.
                if (TextUtils.isEmpty(errorMsg)) {
                    Error(throwable, throwable.message ?: "")
                } else {
                    Error(throwable, errorMsg ?: "")
                }
            }
        } catch (t: Throwable) {
            IxriZaLogger.logError(t)
            Error(t)
        }
    }

    /**
     * Runs the request, and again through the policy when it fails in a way the policy retries;
     * gives the last result.
     */
    suspend fun execute(retryPolicy: IRetryPolicy): HttpResult<String> {
        val result = execute()
        // Only a failed attempt is offered to the policy. doRetry receives this handler so it can
        // call execute() again, and that result is returned without another shouldRetry check
        // here.
        return if (result is Error && retryPolicy.shouldRetry(result.exception)) retryPolicy.doRetry(this) else result
    }

    fun execute(): HttpResult<String> {
        return try {
            val result = httpResult.invoke()
            if (result.isSuccessful) {
                val gmHttpResult = result.body()
                // Needs both a 2xx status and a successful envelope. A null body counts as a
                // server error.
                if (gmHttpResult?.isSuccess() == true) {
                    try {
                        val dataString = gmHttpResult.rspData.toString()
                        // An empty payload skips decoding. Otherwise it is decoded as UTF-8, so
                        // "a%20b" becomes "a b", and a malformed escape throws into the catch
                        // below.
                        val decodeDataString = if (TextUtils.isEmpty(dataString)) "" else URLDecoder.decode(dataString, UTF8)
                        Success(data = decodeDataString)
                    } catch (throwable: Throwable) {
                        runCatching {
                            val map = HashMap<String, String>()
                            map["where"] = "SdkHttpResultObserver|doOnNext"
                            map["what"] = gmHttpResult.toString()
                            map["exception"] = Log.getStackTraceString(throwable)
                            IxriZaLogger.logInfo("serverApiParseError", map)
                        }.onFailure {
                            runCatching {
                                it.printStackTrace()
                            }.onFailure {
                                // runCatching is inline, so this return leaves execute() with that
                                // error when even printing the logging failure throws.
                                return dispatchError(it)
                            }
                        }
                        // A payload that cannot be decoded is reported with the local error code
                        // and the localized retrieval-failure message.
                        runCatching {
                            dispatchError(
                                BusinessError(
                                    SdkHttpResponseCode.LOCAL_ERROR_CODE,
                                    IxriZaCore.getGameActivity().getString(R.string.sdk_failed_to_retrieve_data_tooltip),
                                )
                            )
                        }.getOrElse {
                            dispatchError(it)
                        }
                    }
                } else {
                    runCatching {
                        val map = HashMap<String, String>()
                        map["where"] = "SdkHttpResultObserver|doOnNext"
                        map["what"] = gmHttpResult.toString()
                        IxriZaLogger.logInfo("serverApiError", map)
                    }.onFailure {
                        runCatching {
                            it.printStackTrace()
                        }.onFailure {
                            return dispatchError(it)
                        }
                    }
                    runCatching {
                        // Keeps the envelope's rtnCode, or "-1" when the body or its rtnCode is
                        // null, with rtnMsg as the message.
                        dispatchError(BusinessError(gmHttpResult?.rtnCode ?: "-1", gmHttpResult?.rtnMsg))
                    }.getOrElse {
                        dispatchError(it)
                    }
                }
            } else {
                // A non-2xx status gives an Error with a null exception, and the retry policy
                // receives that null.
                dispatchError(null)
            }
        } catch (t: Throwable) {
            // Anything thrown while invoking the request or reading its response is classified
            // here. Network exceptions get the connection-error text.
            dispatchError(t)
        }
    }

    class BusinessError(var rtnCode: String, rtnMessage: String?) :
        Throwable(rtnMessage)

}
