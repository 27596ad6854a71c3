package com.ixriza.sdk.callback.support;

public interface NetworkStatusChangeListener {
    /** @param networkStatus as OMTToolKit.currentNetworkStatus: -1 unknown, 0 none, 1 mobile, 2 wifi */
    void onNetworkStatusChanged(int networkStatus);
}
