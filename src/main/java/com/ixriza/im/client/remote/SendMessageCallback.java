package com.ixriza.im.client.remote;

/** a send's progress: stored (onPrepare), then accepted by the server or refused */
public interface SendMessageCallback {
    void onSuccess(long messageUid, long timestamp);

    void onFail(int errorCode);

    void onPrepare(long messageId, long savedTime);

    default void onProgress(long uploaded, long total) {
    }

    default void onMediaUpload(String remoteUrl) {
    }
}
