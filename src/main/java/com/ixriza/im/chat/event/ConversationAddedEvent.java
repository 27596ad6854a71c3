/*
 * An event object carrying one ConversationInfo, which the constructor stores in a final public
 * field.
 */
package com.ixriza.im.chat.event;

import com.ixriza.im.client.model.ConversationInfo;

public class ConversationAddedEvent {
    public final ConversationInfo conversationInfo;

    public ConversationAddedEvent(ConversationInfo conversationInfo) {
        this.conversationInfo = conversationInfo;
    }
}
