package com.ixriza.im.client.remote;

/** 1 connected, 0 connecting, -1 connection lost, -2 logged out, -6 token refused */
public interface OnConnectionStatusChangeListener {
    void onConnectionStatusChange(int status);
}
