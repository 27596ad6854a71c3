/*
 * Listener told of a single message that was recalled.
 */
package com.ixriza.im.client.remote;

import com.ixriza.im.client.message.Message;

public interface OnRecallMessageListener {
    void onRecallMessage(Message message);
}
