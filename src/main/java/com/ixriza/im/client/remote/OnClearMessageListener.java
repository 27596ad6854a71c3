/*
 * Listener told which conversation had its messages cleared.
 */
package com.ixriza.im.client.remote;

import com.ixriza.im.client.model.Conversation;

public interface OnClearMessageListener {
    void onClearMessage(Conversation conversation);
}
