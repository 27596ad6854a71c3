/*
 * Exposes the IM module to the SDK as an IMProviderService found through the ARouter path below;
 * push strings are passed to PushImManager, which receives each raw payload.
 */
package com.ixriza.im.chat;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.im.chat.push.PushImManager;
import com.ixriza.sdk.callback.im.IMCallback;
import com.ixriza.sdk.service.provider.IMProviderService;

@Route(path = "/omt_sdk_im/action")
public class IMProviderServiceImpl implements IMProviderService {
    @Override
    public void init(Context context) {
    }

    @Override
    public void openSingleConversation(String targetId, IMCallback imCallback) {
    }

    @Override
    public void openAllConversations() {
    }

    @Override
    public void init(IMCallback imCallback) {

    }

    @Override
    public void push(String data) {
        // The raw payload is handed over unparsed.
        PushImManager.getInstance().addPushContent(data);
    }

    @Override
    public void close() {

    }
}
