/*
 * Identifies a chat conversation by its type code and target, and carries the draft, timestamp,
 * unread counters and last message shown for it. Equality and hashing use only type and target, so
 * two instances for the same chat compare equal whatever their other fields hold.
 */
package com.ixriza.im.entry;

import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.UnreadCount;

public class IMConversation {
    public int type;
    public String target;
    public String draft;

    public long timestamp;

    public UnreadCount unreadCount;

    public IMMessage lastMessage;

    public IMConversation(int type, String target) {
        this.type = type;
        this.target = target;
    }

    public String getDraft() {
        return draft;
    }

    public IMMessage getLastMessage() {
        return lastMessage;
    }

    public String getTarget() {
        return target;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public UnreadCount getUnreadCount() {
        return unreadCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals an IMConversation.
        if (o == null || IMConversation.class != o.getClass()) return false;

        IMConversation that = (IMConversation) o;

        if (type != that.type) return false;
        return target != null ? target.equals(that.target) : that.target == null;

    }

    @Override
    public int hashCode() {
        // Worked value: type 1 with a null target hashes to 31 * 1 + 0 = 31.
        int result = type;
        result = 31 * result + (target != null ? target.hashCode() : 0);
        return result;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setLastMessage(IMMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * Changing type or target changes equals and hashCode, so do it only while the object is not a
     * key in a hash set or map.
     */
    public void setTarget(String target) {
        this.target = target;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnreadCount(UnreadCount unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isGroup() {
        return type == Conversation.ConversationType.Group.getValue();
    }
}
