package com.ixriza.im.client.model;

import com.ixriza.im.client.message.Message;

import java.util.Objects;

/** a chat: private with a user or a group, on a line */
public class Conversation {
    public enum ConversationType {
        Single(0),
        Group(1);

        public final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** the type of this value, null when there is none */
        public static ConversationType type(int value) {
            for (ConversationType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public ConversationType type;
    public String target;
    public int line;

    public Conversation(ConversationType type, String target, int line) {
        this.type = type;
        this.target = target;
        this.line = line;
    }

    public boolean isGroup() {
        return type == ConversationType.Group;
    }

    public boolean isPrivate() {
        return type == ConversationType.Single;
    }

    /** whether the two are the same stored message */
    public static boolean isSame(Message a, Message b) {
        return a == b || (a != null && b != null && a.messageId == b.messageId);
    }

    /** a hash that agrees with isSame */
    public static int hashCode(Message message) {
        return message == null ? 0 : Long.hashCode(message.messageId);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Conversation)) {
            return false;
        }
        Conversation other = (Conversation) o;
        return type == other.type && line == other.line && Objects.equals(target, other.target);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, target, line);
    }
}
