/*
 * Callback for a send's success, or its failure with a code.
 */
package com.ixriza.im.entry;

public interface IMSendMessageCallback {
    void onSuccess();

    void onFail(int code);
}
