package com.ixriza.im.chat.ui

import com.ixriza.im.client.model.Conversation

/** told when the conversation list was loaded, changed, or one conversation in it changed */
interface ConversationUpdateCallback {
    fun onConversationListUpdate()
    fun onConversationListInit()
    fun onConversationUpdate(conversation: Conversation)
}
