/*
 * Callback that tells a listener which conversation the user clicked.
 */
package com.ixriza.im.chat.ui.share;

import com.ixriza.im.client.model.ConversationInfo;

public interface IOnClickItem {
    void onClickItem(ConversationInfo conversationInfo);
}
