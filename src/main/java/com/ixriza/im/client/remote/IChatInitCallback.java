package com.ixriza.im.client.remote;

/** told when ChatManager is ready to connect */
public interface IChatInitCallback {
    void onComplete();
}
