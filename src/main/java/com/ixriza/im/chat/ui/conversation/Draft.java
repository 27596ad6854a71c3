package com.ixriza.im.chat.ui.conversation;

import android.text.Editable;

import org.json.JSONException;
import org.json.JSONObject;

/** a conversation's unsent text, stored as JSON ({"content": text}) */
public class Draft {
    public static String toDraftJson(Editable editable) throws JSONException {
        return editable.length() == 0 ? null : new JSONObject().put("content", editable.toString()).toString();
    }

    /** the text of a stored draft, "" for none */
    public static String content(String draftJson) {
        try {
            return draftJson == null ? "" : new JSONObject(draftJson).optString("content");
        } catch (JSONException e) {
            return "";
        }
    }
}
