/*
 * Forwards conversation, message, group, user and unread-count queries to the ConnectionService
 * found through ServiceManager. The service is looked up once, on first use, and that result is
 * kept for the instance, even when it is null. With no service, the calls do not fail. Actions do
 * nothing and object getters return null. getUnreadCount returns a new empty UnreadCount, and the
 * Boolean calls return false.
 */
package com.ixriza.im.chat.repository

import android.os.RemoteException
import com.ixriza.im.chat.service.ConnectionService
import com.ixriza.im.chat.service.ServiceManager
import com.ixriza.im.client.message.Message
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.model.UnreadCount
import com.ixriza.im.client.model.UserInfo
import com.ixriza.im.client.remote.OnGroupInfoUpdateListener
import com.ixriza.im.entry.IMMessage

class ImDbResource {

    private val connectionService by lazy {
        ServiceManager.getService(ConnectionService :: class.java)
    }

    fun clearUnreadStatus(conversation: Conversation, isForce: Boolean) {
        connectionService?.clearUnreadStatus(conversation, isForce)
    }

    fun getConversationInfo(conversation: Conversation): ConversationInfo? {
        return connectionService?.getConversation(conversation)
    }

    fun getGroupInfo(groupId: String, refresh: Boolean, callback: OnGroupInfoUpdateListener?): GroupInfo? {
        return connectionService?.getGroupInfo(groupId, refresh, callback)
    }

    fun getMessageById(messageId: Long): Message? {
        return connectionService?.getMessageById(messageId)
    }

    fun getMessageByUid(messageUid: Long, conversationType: Int, target: String): Message? {
        return connectionService?.getMessageByUid(messageUid, conversationType, target)
    }

    /**
     * The list getters remove null entries from the service's result. Callers get a list of
     * non-null items, or null when there is no service. This method pages by message id, and
     * getMessageListByUid takes the same arguments but pages by uid.
     */
    fun getMessageListById(conversation: Conversation?, fromIndex: Long, before: Boolean, count: Int, withUser: String?): List<Message>? {
        return connectionService?.getMessagesById(conversation, fromIndex, before, count, withUser)?.filterNotNull()
    }

    fun getMessageListByUid(conversation: Conversation?, fromIndex: Long, before: Boolean, count: Int, withUser: String?): List<Message>? {
        return connectionService?.getMessagesByUid(conversation, fromIndex, before, count, withUser)?.filterNotNull()
    }

    /**
     * Null conversation entries are filtered out here as well.
     */
    fun getRecentConversationList(types: List<Conversation.ConversationType>, lines: List<Int>): List<ConversationInfo>? {
        return connectionService?.getRecentConversationList(types, lines)?.filterNotNull()
    }

    fun getUnreadCount(conversation: Conversation): UnreadCount {
        return connectionService?.getUnreadCount(conversation) ?: UnreadCount()
    }

    fun getUserInfo(userId: String, groupId: String, queryRemote: Boolean): UserInfo? {
        return connectionService?.getUserInfo(userId, groupId, queryRemote)
    }

    fun insertConversation(conversation: Conversation, line: Int, timestamp: Long) {
        // The service takes the conversation split into its type's numeric value and its target,
        // along with the line and timestamp.
        connectionService?.insertConversationToConversationList(conversation.type.value, conversation.target, line, timestamp)
    }

    fun insertMessage(message: Message, notifyUi: Boolean): Message? {
        return connectionService?.insertMessage(message, notifyUi)
    }

    fun removeConversation(conversation: Conversation, clearMsg: Boolean) {
        connectionService?.removeConversation(conversation, clearMsg)
    }

    @Throws(RemoteException::class)
    fun saveDraft(target: String, conversationType: Int, draft: String) {
        connectionService?.saveDraft(target, conversationType, draft)
    }

    fun setConversationTop(conversation: Conversation, top: Boolean) {
        connectionService?.setConversationTop(conversation, top)
    }

    fun updateAudioPlayStatus(messageId: Long) {
        connectionService?.updateAudioPlayStatus(messageId)
    }

    fun updateMessage(message: IMMessage): Boolean {
        return connectionService?.updateMessage(message) ?: false
    }

    fun updateMessageStatusSendFail(message: Message, notifyUi: Boolean) {
        connectionService?.updateMessageStatusSendFail(message, notifyUi)
    }

    /**
     * Both deletion calls pass a null id or list straight to the service. They report false when
     * the service is missing or when it returns false.
     */
    internal fun gdprDeleteFriends(userId: String?):Boolean {
        return connectionService?.gdprDeleteFriend(userId)?:false
    }

    internal fun deleteMessageWithUserIds(userIds: List<String>?): Boolean {
        return connectionService?.deleteMessageWithUserIds(userIds) ?: false
    }
}
