/*
 * Callback for an operation's success, or its failure with a message.
 */
package com.ixriza.im.entry;

public interface IMBasicCallback {
    void onSuccess();

    void onFailure(String msg);
}
