package com.ixriza.sdk.callback.push;

import java.util.Map;

public interface LocalPushHandleCallback {
    /**
     * A local push the player opened
     *
     * @param appStatus 0 when it started the game, 1 when the game was already running
     * @param params    the push's extras
     */
    void onHandlePush(int appStatus, Map<String, Object> params);
}
