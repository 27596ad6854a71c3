/*
 * Provides an ARouter service that runs language-channel and message-report HTTP requests on the
 * IM coroutine scope and hands each outcome to a caller-supplied callback. Each request method
 * creates its own DefaultRetryPolicy and launches a coroutine with an exception handler that
 * reports failure with an empty message. It wraps a BasicHttpServiceRepository call in an
 * HttpResultHandler, executes it with that policy, and routes HttpResult.Error to onFailure with
 * its message and HttpResult.Success to onSuccess. A successful report also stamps the last report
 * time in ServerTimeManager. No state is kept between calls, and init does nothing, so methods
 * need no setup order.
 */
package com.ixriza.im.chat.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.template.IProvider
import com.ixriza.im.chat.cache.ServerTimeManager
import com.ixriza.im.chat.data.BasicHttpServiceRepository
import com.ixriza.im.chat.net.DefaultRetryPolicy
import com.ixriza.im.chat.net.HttpResult
import com.ixriza.im.chat.net.HttpResultHandler
import com.ixriza.im.chat.repository.ImAccountRepository
import com.ixriza.im.chat.repository.ImRepository
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.entry.IMBasicCallback
import com.ixriza.im.entry.IMLanguageChannelCallback
import com.ixriza.im.util.CommonUtil
import com.ixriza.im.util.getIMScope
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/**
 * Registered under this path so other modules can look up the service through ARouter instead of
 * referencing the class directly.
 */
@Route(path = "/omt_sdk_im_core/basic")
class BasicService: IProvider {
    /**
     * Left empty, because no method reads a context given here.
     */
    override fun init(context: Context?) {
    }

    /**
     * Returns at once, and the callback runs later from the launched coroutine. If the callback
     * itself throws there, the exception handler also calls onFailure with an empty string.
     */
    fun fetchLanguageChannelGroups(callback: IMLanguageChannelCallback) {
        val retryPolicy = DefaultRetryPolicy()
        // Catches anything thrown out of the coroutine body. The throwable is discarded, so the
        // caller only ever sees an empty failure message for this path.
        getIMScope().launch(object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                callback.onFailure("")
            }
        }) {
            val handler = HttpResultHandler { BasicHttpServiceRepository.getChannel() }
            // A new policy per call means any retry state it holds is never shared between
            // separate requests.
            when (val httpResult = handler.execute(retryPolicy)) {
                is HttpResult.Error -> {
                    val errorMsg = httpResult.errorMsg
                    val exception = httpResult.exception
                    callback.onFailure(errorMsg)
                }
                is HttpResult.Success -> {
                    // A success with a null body still reaches the caller as the string "{}", so
                    // onSuccess never receives null.
                    val info = httpResult.data ?: "{}"
                    callback.onSuccess(info)
                }
            }
        }
    }

    /**
     * The page index is passed unchanged to getChannelList, and no range check happens here.
     */
    fun fetchLanguageChannels(pageIndex: Int, callback: IMLanguageChannelCallback) {
        val retryPolicy = DefaultRetryPolicy()
        getIMScope().launch(object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                callback.onFailure("")
            }
        }) {
            val handler = HttpResultHandler { BasicHttpServiceRepository.getChannelList(pageIndex) }
            when (val httpResult = handler.execute(retryPolicy)) {
                is HttpResult.Error -> {
                    val errorMsg = httpResult.errorMsg
                    val exception = httpResult.exception
                    callback.onFailure(errorMsg)
                }
                is HttpResult.Success -> {
                    val info = httpResult.data ?: "{}"
                    callback.onSuccess(info)
                }
            }
        }
    }

    /**
     * The channel string is forwarded as given, with no validation.
     */
    fun changeLanguageChannel(channel: String, callback: IMLanguageChannelCallback) {
        val retryPolicy = DefaultRetryPolicy()
        getIMScope().launch(object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                callback.onFailure("")
            }
        }) {
            val handler = HttpResultHandler { BasicHttpServiceRepository.changeChannel(channel) }
            when (val httpResult = handler.execute(retryPolicy)) {
                is HttpResult.Error -> {
                    val errorMsg = httpResult.errorMsg
                    val exception = httpResult.exception
                    callback.onFailure(errorMsg)
                }
                is HttpResult.Success -> {
                    val info = httpResult.data ?: "{}"
                    callback.onSuccess(info)
                }
            }
        }
    }

    /**
     * The callback is nullable. When it is null the report is still sent, but its outcome is
     * dropped.
     */
    internal fun report(target: String, conversationType:Int, messageId: Long, imBasicCallback: IMBasicCallback?) {
        val retryPolicy = DefaultRetryPolicy()
        getIMScope().launch(object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                imBasicCallback?.onFailure("")
            }
        }) {
            // The parameters are built inside the handler block, so the group or user lookups run
            // each time execute invokes the block.
            val handler = HttpResultHandler {
                val params = mutableMapOf<String, Any>()
                val packageName = CommonUtil.application.packageName
                params["messageId"] = messageId
                params["packageName"] = packageName
                // For group conversations bizType comes from the group's extra. Every other type
                // uses the user's gameExtra.bizType. A null lookup result falls back to an empty
                // string.
                if (conversationType == Conversation.ConversationType.Group.value) {
                    val groupInfo = ImRepository.getGroupInfoSync(target)
                    params["bizType"] = (groupInfo?.extra ?: "")
                } else {
                    val userInfo = ImAccountRepository.getUserInfoSync(target)
                    params["bizType"] = (userInfo?.gameExtra?.bizType ?: "")
                }
                params["targetId"] = target
                BasicHttpServiceRepository.report(params)
            }
            when (val httpResult = handler.execute(retryPolicy)) {
                is HttpResult.Error -> {
                    val errorMsg = httpResult.errorMsg
                    val exception = httpResult.exception
                    imBasicCallback?.onFailure(errorMsg)
                }
                is HttpResult.Success -> {
                    val result = httpResult.data
                    // Only successful reports record the time, and it uses the device clock in
                    // milliseconds, not a server-provided time.
                    ServerTimeManager.getInstance().setLastReportTime(System.currentTimeMillis())
                    imBasicCallback?.onSuccess()
                }
            }
        }
    }
}
