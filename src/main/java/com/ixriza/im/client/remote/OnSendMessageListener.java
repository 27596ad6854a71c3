package com.ixriza.im.client.remote;

import com.ixriza.im.client.message.Message;

/** told of every message this client sends, whoever sent it */
public interface OnSendMessageListener {
    void onSendSuccess(Message message);

    void onSendFail(Message message, int errorCode);

    void onSendPrepare(Message message, long timestamp);

    void onMediaUpload(Message message, String remoteUrl);

    void onProgress(Message message, long uploaded, long total);
}
