package com.ixriza.im.client.model;

import com.ixriza.im.client.message.Message;
import com.ixriza.im.entry.IMConversation;

/** a conversation as the list shows it: its last message, unread count, pin and draft */
public class ConversationInfo {
    public Conversation conversation;
    public Message lastMessage;
    public long timestamp;
    public String draft;
    public UnreadCount unreadCount = new UnreadCount();
    public boolean isTop;
    public boolean isSelected;

    /** sets the unread count to 0, and gives the count it had */
    public UnreadCount clearUnread() {
        UnreadCount before = unreadCount;
        unreadCount = new UnreadCount();
        return before;
    }

    public IMConversation toIMConversation() {
        IMConversation imConversation = new IMConversation(conversation.type.getValue(), conversation.target);
        imConversation.draft = draft;
        imConversation.timestamp = timestamp;
        imConversation.unreadCount = unreadCount;
        imConversation.lastMessage = lastMessage == null ? null : lastMessage.toIMMessage();
        return imConversation;
    }
}
