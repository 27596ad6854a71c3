/*
 * Sits between the screens and a ConversationListDataSource. getConversationListFromMem returns
 * the copy that was last loaded, while getConversationListFromDB reloads from the store. Unread
 * totals come back as UnreadCount objects, either for the whole list or for all but one
 * conversation. insertConversation and the lookups may return null.
 */
package com.ixriza.im.chat.repository

import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.model.UnreadCount

/** the conversation list the screens and the game see, kept in memory over its data source */
interface ConversationListRepository {
    fun getConversationListFromMem(): List<ConversationInfo>
    fun getConversationListFromDB(): List<ConversationInfo>
    fun getTotalUnreadCount(): UnreadCount
    fun getTotalUnreadCountExclude(conversationInfo: ConversationInfo): UnreadCount
    fun insertConversation(type: Int, target: String, line: Int, timestamp: Long): ConversationInfo?
    fun selectConversation(conversationInfo: ConversationInfo)
    fun clearUnReadStatus(conversationInfo: ConversationInfo, conversation: Conversation)
    fun removeConversation(conversation: Conversation, clearMessage: Boolean)
    fun setConversationTop(conversationInfo: ConversationInfo, conversation: Conversation, top: Boolean)
    fun setupConversation(info: ConversationInfo)
    fun getConversationInfo(conversation: Conversation): ConversationInfo?
    fun getGroupInfo(groupId: String, refresh: Boolean): GroupInfo?
    fun getConversationUnreadCount(conversationInfo: ConversationInfo): UnreadCount
    fun clear()
}
