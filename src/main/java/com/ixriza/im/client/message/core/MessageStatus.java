/*
 * The states a message moves through, from sending to played.
 */
package com.ixriza.im.client.message.core;

public enum MessageStatus {
    Sending,
    Sent,
    Send_Failure,
    Unread,
    Readed,
    Played
}
