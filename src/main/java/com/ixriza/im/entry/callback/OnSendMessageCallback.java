package com.ixriza.im.entry.callback;

import org.json.JSONObject;

/** told each change of a message's send status, as the game reads it */
public interface OnSendMessageCallback {
    void onSendMessageStatusChanged(JSONObject status);
}
