package com.ixriza.sdk.service.provider;

import com.ixriza.sdk.callback.push.LocalPushHandleCallback;

import java.util.Map;

/**
 * Local notifications of the SDK's modules, provided by the push module
 */
public interface LocalPushProviderService {

    interface SendCallback {
        void onComplete(int code, String msg);
    }

    /**
     * @param content title, body, and extras (a map) handed back when the player opens it; type: a
     *                support action (PushActionType) taken when it is opened, its payload (id, msgId) beside it
     * @param data    fireDate: when to show it (epoch ms, 0 now)
     */
    void sendPushMessage(int id, Map<String, Object> content, Map<String, Object> data, SendCallback callback);

    void registerDidReceiveLocalMessageCallback(LocalPushHandleCallback callback);
}
