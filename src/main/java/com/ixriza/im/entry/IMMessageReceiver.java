/*
 * Receiver of newly arrived messages and of updates to existing messages.
 */
package com.ixriza.im.entry;

import java.util.List;

public interface IMMessageReceiver {
    void onReceivedMessage(List<IMMessage> messages);

    void onMessageUpdated(List<IMMessage> messages);
}
