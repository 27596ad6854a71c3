/*
 * An event carrying one unread count, fixed when it is constructed.
 */
package com.ixriza.im.chat.event;

public class UnreadUpdateEvent {
    public final int unreadCount;

    public UnreadUpdateEvent(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
