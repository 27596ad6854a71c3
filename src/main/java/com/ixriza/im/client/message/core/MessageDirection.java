/*
 * Tells whether a message was sent by this user or was received.
 */
package com.ixriza.im.client.message.core;

public enum MessageDirection {
    Send,
    Receive
}
