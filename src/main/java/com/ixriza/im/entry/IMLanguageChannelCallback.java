package com.ixriza.im.entry;

/** the language channels' answer, as the server's JSON */
public interface IMLanguageChannelCallback {
    void onSuccess(String json);

    void onFailure(String msg);
}
