/*
 * The contract for the store beneath the conversation list. Reads come either as a one-off list or
 * as LiveData, both filtered by conversation types and lines. Writes cover removal, clearing
 * unread, pinning, setup, inserts and GDPR deletions. init is a suspend function, so it must be
 * called from a coroutine.
 */
package com.ixriza.im.chat.repository

import androidx.lifecycle.LiveData
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo

/** where the conversation list is kept */
interface ConversationListDataSource {
    suspend fun init()
    fun getConversationInfo(conversation: Conversation): ConversationInfo?
    fun getConversationListSync(conversationTypes: List<Conversation.ConversationType>, lines: List<Int>): List<ConversationInfo>
    fun getConversationListAsync(conversationTypes: List<Conversation.ConversationType>, lines: List<Int>): LiveData<List<ConversationInfo>>
    fun removeConversation(conversation: Conversation, clearMessage: Boolean)
    fun clearUnreadStatus(conversationInfo: ConversationInfo, conversation: Conversation)
    fun setConversationTop(conversationInfo: ConversationInfo, conversation: Conversation, top: Boolean)
    fun setupConversation(info: ConversationInfo)
    val totalUnreadCount: Int
    fun getGroupInfo(groupId: String, refresh: Boolean): GroupInfo?
    fun gdprDeleteFriend(uid: String)
    fun insertConversation(type: Int, targetId: String, line: Int, timestamp: Long)
    fun deleteMessageWithUserIds(gdprList: MutableList<String>)
}
