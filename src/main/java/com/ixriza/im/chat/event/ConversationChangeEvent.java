package com.ixriza.im.chat.event;

import com.ixriza.im.client.model.ConversationInfo;

/** the conversation the user has open changed */
public class ConversationChangeEvent {
    public final ConversationInfo conversationInfo;

    public ConversationChangeEvent(ConversationInfo conversationInfo) {
        this.conversationInfo = conversationInfo;
    }
}
