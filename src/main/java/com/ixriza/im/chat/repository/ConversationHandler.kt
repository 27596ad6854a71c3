/*
 * Contract for a handler that keeps conversation data in step with conversation, send-status,
 * group and user info events and reports total unread counts.
 */
package com.ixriza.im.chat.repository

import androidx.annotation.WorkerThread
import com.ixriza.im.client.message.Message
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.model.UnreadCount
import com.ixriza.im.client.model.UserInfo

interface ConversationHandler {
    fun init(callback: () -> Unit)
    fun getTotalUnreadCount(): UnreadCount
    fun getTotalUnreadCountExclude(conversationInfo: ConversationInfo): UnreadCount
    fun handleAddConversation(conversationInfo: ConversationInfo)
    fun handleUpdateConversation(conversationInfo: ConversationInfo)
    /**
     * The default of true cannot be redeclared by implementations, since Kotlin overrides may not
     * declare defaults.
     */
    fun handleConversationChanged(conversationInfo: ConversationInfo, createConversationIfNotExist: Boolean = true)
    fun handleConversationRemoved(conversation: Conversation)
    fun handleSendStatusChanged(message: Message)
    /**
     * Both info-update methods are marked for worker-thread callers.
     */
    @WorkerThread
    fun handleGroupInfoUpdate(groupInfoList: List<GroupInfo>)
    @WorkerThread
    fun handleUserInfoUpdate(userInfoList: List<UserInfo>)
}
