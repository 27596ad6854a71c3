/*
 * Implements ConversationListDataSource as a thin pass-through to the ChatManager singleton,
 * fetched with ChatManager.Instance() on every call rather than held in a field. It keeps no state
 * of its own, so each result reflects whatever ChatManager returns at call time. Reads and writes
 * go straight through, and arguments are forwarded unchanged.
 */
package com.ixriza.im.chat.repository.db

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixriza.im.chat.repository.ConversationListDataSource
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.remote.ChatManager

internal class ConversationListLocalDataSource : ConversationListDataSource {

    override suspend fun init() {
    }

    /**
     * The nullable result comes directly from ChatManager's lookup for this conversation key.
     */
    override fun getConversationInfo(conversation: Conversation): ConversationInfo? {
        return ChatManager.Instance().getConversation(conversation)
    }

    override fun getConversationListSync(
        conversationTypes: List<Conversation.ConversationType>,
        lines: List<Int>
    ): List<ConversationInfo> {
        // Both filter lists are handed to ChatManager as given, and its result is returned as is.
        return ChatManager.Instance().getConversationList(conversationTypes, lines)
    }

    override fun getConversationListAsync(
        conversationTypes: List<Conversation.ConversationType>,
        lines: List<Int>
    ): LiveData<List<ConversationInfo>> {
        return MutableLiveData()
    }


    override fun removeConversation(
        conversation: Conversation,
        clearMessage: Boolean
    ) {
        // The clearMessage flag passes through untouched; this class adds nothing to the removal.
        return ChatManager.Instance().removeConversation(conversation, clearMessage)
    }

    override fun clearUnreadStatus(
        conversationInfo: ConversationInfo,
        conversation: Conversation
    ) {
        // Hands over the caller's ConversationInfo together with the Conversation key, using
        // ChatManager's WithoutQuery variant rather than a key-only call.
        ChatManager.Instance().clearUnReadStatusWithoutQuery(conversationInfo, conversation)
    }

    override fun setConversationTop(
        conversationInfo: ConversationInfo,
        conversation: Conversation,
        top: Boolean
    ) {
        ChatManager.Instance().setConversationTop(conversationInfo, conversation, top)
    }

    override fun setupConversation(info: ConversationInfo) {
        // Only the conversation key inside info reaches ChatManager; the other fields of info are
        // not read here.
        ChatManager.Instance().setProtoConversation(info.conversation)
    }

    override val totalUnreadCount: Int = 0

    override fun getGroupInfo(
        groupId: String,
        refresh: Boolean
    ): GroupInfo? {
        // The refresh flag is forwarded unchanged, and the nullable GroupInfo is returned as is.
        return ChatManager.Instance().getGroupInfo(groupId, refresh)
    }

    override fun gdprDeleteFriend(uid: String) {
        ChatManager.Instance().gdprDeleteFriend(uid)
    }

    override fun insertConversation(type: Int, targetId: String, line: Int, timestamp: Long) {
        // The type arrives as a raw Int rather than a Conversation.ConversationType, and all four
        // values are forwarded in the same order.
        ChatManager.Instance().insertConversationToConverationList(type, targetId, line, timestamp)
    }

    override fun deleteMessageWithUserIds(gdprList: MutableList<String>) {
        ChatManager.Instance().deleteMessageWithUserIds(gdprList)
    }
}
