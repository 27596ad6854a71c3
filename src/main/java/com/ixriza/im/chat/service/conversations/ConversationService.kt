/*
 * ARouter provider that exposes conversation-list operations by forwarding each call to
 * ImRepository, with no state or setup of its own. Most methods take the entry-level
 * IMConversation type. getRecentConversationList instead takes raw conversation types and line
 * numbers and returns client-model ConversationInfo.
 */
package com.ixriza.im.chat.service.conversations

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.template.IProvider
import com.ixriza.im.chat.repository.ImRepository
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.UnreadCount
import com.ixriza.im.entry.IMConversation

@Route(path = "/omt_sdk_im_core/conversation")
internal class ConversationService : IProvider {
    override fun init(context: Context) {
    }

    fun syncConversationList() {
        ImRepository.syncConversationList()
    }

    fun getRecentConversationList(
        types: List<Conversation.ConversationType>,
        lines: List<Int>
    ): List<ConversationInfo>? {
        // Types and lines are passed through unchanged, and the result may be null when
        // ImRepository returns null.
        return ImRepository.getRecentConversationList(types, lines)
    }

    fun clearUnreadStatus(conversation: IMConversation) {
        ImRepository.clearUnreadStatus(conversation)
    }

    fun removeConversation(conversation: IMConversation, clearMsg: Boolean) {
        ImRepository.removeConversation(conversation, clearMsg)
    }

    fun insertConversation(conversation: IMConversation, line: Int, timestamp: Long) {
        // The line and timestamp are forwarded as given alongside the conversation.
        ImRepository.insertConversation(conversation, line, timestamp)
    }

    fun getUnreadCount(conversation: IMConversation): UnreadCount {
        // Returns ImRepository's UnreadCount for this conversation directly, with no caching here.
        return ImRepository.getUnreadCount(conversation)
    }
}
