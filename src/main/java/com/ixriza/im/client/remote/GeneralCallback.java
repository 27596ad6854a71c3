/*
 * Callback for an operation that succeeds or fails with an error code.
 */
package com.ixriza.im.client.remote;

public interface GeneralCallback {
    void onSuccess();

    void onFail(int errorCode);
}
