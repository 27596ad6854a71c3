package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ixriza.sdk.callback.im.IMCallback;

/** the IM module as the SDK finds it by its route: its chats, its pushes */
public interface IMProviderService extends IProvider {
    void openSingleConversation(String targetId, IMCallback imCallback);

    void openAllConversations();

    void init(IMCallback imCallback);

    void push(String data);

    void close();
}
