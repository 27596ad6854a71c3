package com.ixriza.im.client.remote;

/** the server switched this player's chat on (1) or off (0) */
public interface OnReceiveSetUserSwitchListener {
    void onReceiveSetUserSwitch(long userSwitch);
}
