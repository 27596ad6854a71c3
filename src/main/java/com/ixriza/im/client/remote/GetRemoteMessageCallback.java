/*
 * Callback given the messages fetched from the server, or a failure code.
 */
package com.ixriza.im.client.remote;

import com.ixriza.im.client.message.Message;

import java.util.List;

public interface GetRemoteMessageCallback {
    void onSuccess(List<Message> messages);

    void onFail(int errorCode);
}
