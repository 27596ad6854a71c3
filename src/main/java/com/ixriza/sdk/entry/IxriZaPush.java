package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.push.base.PushCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Pushes the player opens: a push the SDK posts opens the game's activity with its id and content
 * as extras, and the game's callback gets them
 */
public class IxriZaPush {
    public static final String EXTRA_MESSAGE_ID = "ixriza_push_message_id";
    /** the push's content, a JSON object */
    public static final String EXTRA_CONTENT = "ixriza_push_content";

    private static PushCallback callback;

    /**
     * Keeps the game's callback; a push that opened the game before it was set is delivered now
     */
    public static void registerDidReceiveMessageCallback(PushCallback pushCallback) {
        callback = pushCallback;
        Activity activity = IxriZaCore.getGameActivity();
        if (activity != null) {
            handleIntent(activity.getIntent());
        }
    }

    /**
     * Hands an opened push (an intent with the push extras) to the game once; the push module calls
     * this when the game comes up with one
     */
    public static void handleIntent(Intent intent) {
        if (callback == null || intent == null || !intent.hasExtra(EXTRA_MESSAGE_ID)) {
            return;
        }
        String messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
        // the values as JSON values (nested objects as JSONObject), none when the push has no content
        Map<String, Object> content = new HashMap<>();
        try {
            JSONObject json = new JSONObject(intent.hasExtra(EXTRA_CONTENT) ? intent.getStringExtra(EXTRA_CONTENT) : "{}");
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                content.put(key, json.get(key));
            }
        } catch (JSONException e) {
            LogUtil.e("push content is not JSON: " + e);
        }
        intent.removeExtra(EXTRA_MESSAGE_ID);
        intent.removeExtra(EXTRA_CONTENT);
        callback.onHandlePush(messageId, content);
    }
}
