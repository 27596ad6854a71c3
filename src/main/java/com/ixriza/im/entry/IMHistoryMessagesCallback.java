/*
 * Callback handed the history messages once they are loaded.
 */
package com.ixriza.im.entry;

import java.util.List;

public interface IMHistoryMessagesCallback {
    void onMessagesLoaded(List<IMMessage> messages);
}
