package com.ixriza.im.chat.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

/** tells the game and the screens the unread counts */
public interface UnreadProvider extends IProvider {
    void notifyConversationUnread();

    void notifyUnread(int unreadCount);
}
