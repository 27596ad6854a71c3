package com.ixriza.sdk.user.base;

import androidx.annotation.Nullable;

import java.util.Map;

/** the result of an account call the game made: its code and what came with it */
public interface OnUserApiCallbackListener {
    void onUserActionResult(int errorCode, @Nullable Map<String, Object> data);
}
