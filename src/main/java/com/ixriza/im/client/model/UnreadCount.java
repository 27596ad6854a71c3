/*
 * A mutable holder for a conversation's count of unread messages.
 */
package com.ixriza.im.client.model;

public class UnreadCount {
    public int unread;
}
