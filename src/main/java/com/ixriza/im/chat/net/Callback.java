package com.ixriza.im.chat.net;

/** an IM HTTP call's result: onFailure for the network, onServerFailure for the server's refusal */
public interface Callback<T> {
    void onSuccess(T result);

    void onFailure(String code, String msg);

    void onServerFailure(String code, String msg);
}
