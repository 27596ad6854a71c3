package com.ixriza.sdk.push.base;

import java.util.Map;

public interface PushCallback {
    /** a push the player opened: its id and content */
    void onHandlePush(String messageId, Map<String, Object> content);
}
