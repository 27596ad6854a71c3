/*
 * Reacts to connection status codes that arrive as Int params. It forwards changed statuses to the
 * app's connection listener, reports connect and disconnect data, and re-authenticates on codes -6
 * and -5. On a successful connection it runs first-login work and a conversation sync. The
 * dispatcher keeps a single instance, so the flags and retry counter below carry state from one
 * event to the next, and they depend on events being handled one at a time.
 */
package com.ixriza.im.chat.event.handler

import com.ixriza.im.chat.IMClientManager
import com.ixriza.im.chat.data.GdprManager
import com.ixriza.im.chat.datareport.DataReportUtil
import com.ixriza.im.chat.event.ImEvent
import com.ixriza.im.chat.push.PushImManager
import com.ixriza.im.chat.service.ConnectionService
import com.ixriza.im.chat.service.ServiceManager
import com.ixriza.im.chat.service.auth.ImAuthService
import com.ixriza.im.chat.service.conversations.ConversationService
import com.ixriza.im.entry.IMConnectionListener
import com.ixriza.im.entry.IMLogUtil

import sdk.base.service.core.locator.ServiceLocator

class ConnectionStatusEventHandler : ImEventHandler() {

    /**
     * 根据连接状态码，做不同的分支操作
     */

    private var isSupportReportUnConnect = false
    private var retry = 0
    private val MAX_RETRY = 3
    /**
     * Cleared by the first success, or by -7 or -2, so GDPR and push handling run at most once per
     * instance.
     */
    private var isFirstConnected = true
    /**
     * Set by -7, -4 and -2 and cleared on success, so the conversation list is synced once, on the
     * first success after a break.
     */
    private var shouldSyncConversationList = true
    /**
     * Starts at -1, so a first status of -1 is not forwarded to the listener.
     */
    private var previousStatus = -1

    private val authService: ImAuthService? by lazy { ServiceLocator.getService(ImAuthService::class.java) }
    private val connectionService: ConnectionService? by lazy { ServiceManager.getService(
        ConnectionService::class.java) }
    private val conversationService: ConversationService? by lazy { ServiceLocator.getService(
        ConversationService::class.java) }

    private fun reportConnect(status: Int) {
        val timestamp = connectionService?.connectStartTime
        // Uses the connection start time, and falls back to the current time when the service is
        // missing or the start time is 0.
        val start = (timestamp ?: System.currentTimeMillis()).let {
            if (it == 0L) System.currentTimeMillis() else it
        }
        DataReportUtil.reportLongconnection(1, status, start, connectionService?.userId)
    }

    private fun reportDisconnect(status: Int) {
        DataReportUtil.reportLongconnection(1, status, System.currentTimeMillis(), connectionService?.userId)
    }
    
    private fun retryConnect() {
        try {
            authService?.clearAuthCache()
            connectionService?.disconnect(true)
            // The cache is cleared and the connection dropped on every call, but re-auth is
            // attempted only while retry is 0 to 3. That allows at most four attempts before a
            // success resets the count.
            if (retry > MAX_RETRY) return
            retry++
            authService?.doAuth(object : IMConnectionListener {
                override fun onConnectionStatusChanged(code: Int, msg: String?) {
                    // Only a successful connection status resets the counter.
                    if (code == 1) retry = 0
                }
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun handle(event: ImEvent) {
        try {
            // A non-Int params throws here and the exception is printed, dropping the event.
            val status = event.params as Int
            // Repeated statuses are not forwarded, but the branch below still runs for each one.
            if (status != previousStatus) {
                IMClientManager.connectionListener?.onConnectionStatusChanged(status, "")
                previousStatus = status
            }
            IMLogUtil.xlogD("onConnectionStatusChange:$status")
            when (status) {
                -7 -> {
                    // 连接关闭
                    isFirstConnected = false
                    shouldSyncConversationList = true
                    connectionService?.disconnect(true)
                }
                -6, -5 -> {
                    // 重新鉴权并重连
                    reportConnect(status)
                    retryConnect()
                }
                -4 -> {
                    // 连接异常
                    reportConnect(status)
                    shouldSyncConversationList = true
                }
                -2 -> {
                    isFirstConnected = false
                    shouldSyncConversationList = true
                    reportDisconnect(status)
                }
                -1 -> {
                    // 网络不可用
                    if (isSupportReportUnConnect) {
                        reportConnect(status)
                        isSupportReportUnConnect = false
                    }
                }
                1 -> {
                    // 连接成功
                    retry = 0
                    if (isFirstConnected) {
                        isFirstConnected = false
                        GdprManager.handleGdpr()
                        PushImManager.getInstance().handlePushContent()
                    }
                    if (shouldSyncConversationList) {
                        shouldSyncConversationList = false
                        conversationService?.syncConversationList()
                    }
                    reportConnect(status)
                    isSupportReportUnConnect = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    companion object {
        fun instance(): ConnectionStatusEventHandler {
            return ConnectionStatusEventHandler()
        }
    }
}
