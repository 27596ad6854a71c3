package com.ixriza.sdk.callback.share;

/**
 * How a share ended
 */
public interface ShareCallback {
    void onShareCancel();

    void onShareFailed(int errType, String errDes);

    void onShareSuccess();

    /** the share was handed to another app, which tells no result */
    void onShareUnknownResult();
}
