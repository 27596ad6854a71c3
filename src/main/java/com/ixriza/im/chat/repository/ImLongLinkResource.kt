/*
 * Sends and fetches over the long-lived connection held by ConnectionService, which is looked up
 * lazily through ServiceManager. Each call is silently skipped when no service is available.
 */
package com.ixriza.im.chat.repository

import android.text.TextUtils
import com.ixriza.im.chat.service.ConnectionService
import com.ixriza.im.chat.service.ServiceManager
import com.ixriza.im.client.message.Message
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.remote.GroupListCallback
import com.ixriza.im.client.remote.GetRemoteMessageCallback
import com.ixriza.im.client.remote.SendMessageCallback

class ImLongLinkResource {

    private val connectionService by lazy {
        ServiceManager.getService(ConnectionService :: class.java)
    }

    /**
     * Connects only when no user is connected or a different user is. If "b" arrives while "a" is
     * connected, "a" is disconnected first and then "b" connects. A repeat call for the connected
     * user does nothing, so a new token is not used.
     */
    fun connectIM(token: String, userId: String, serverId: String?) {
        val curUserId = connectionService?.userId
        if (TextUtils.isEmpty(curUserId)) {
            connectionService?.connect(userId, token, serverId)
        } else if (!TextUtils.equals(userId, curUserId)) {
            //disconnect前一个User
            connectionService?.disconnect(true)
            connectionService?.connect(userId, token, serverId)
        }
    }

    fun getRemoteMessages(conversation: Conversation?, beforeMessageId: Long, count: Int, callback: GetRemoteMessageCallback?) {
        connectionService?.getRemoteMessages(conversation, beforeMessageId, count, callback)
    }

    fun sendAudioMessage(msg: Message, callback: SendMessageCallback?) {
        connectionService?.sendAudioMessage(msg, callback)
    }

    fun sendMessage(msg: Message, callback: SendMessageCallback?) {
        connectionService?.sendMessage(msg, callback)
    }

    fun syncConversationList(callback: GroupListCallback) {
        connectionService?.requestGroupList(callback)
    }
}
