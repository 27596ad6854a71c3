/*
 * Listener told of a single message that was updated.
 */
package com.ixriza.im.client.remote;

import com.ixriza.im.client.message.Message;

public interface OnMessageUpdateListener {
    void onMessageUpdate(Message message);
}
