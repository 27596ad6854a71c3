/*
 * Encodes a voice message as a small JSON object of remote url and duration, sent as the payload's
 * bytes, and decode parses them back; localPath is not in the payload.
 */
package com.ixriza.im.client.message;

import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.PersistFlag;

import org.json.JSONException;
import org.json.JSONObject;

/** a voice message: the recording at localPath, uploaded to remoteUrl, duration in seconds */
@ContentTag(type = 2, flag = PersistFlag.Persist)
public class SoundMessageContent extends MediaMessageContent {
    public int duration;

    public SoundMessageContent() {
    }

    public SoundMessageContent(String localPath) {
        this.localPath = localPath;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = new MessagePayload();
        try {
            // With remoteUrl "u" and duration 5 this gives {"url":"u","duration":5}; a null
            // remoteUrl drops the url key, and decode then reads url as null.
            payload.binaryContent = new JSONObject().put("url", remoteUrl).put("duration", duration).toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    @Override
    public void decode(MessagePayload payload) {
        try {
            // A null or unparsable binaryContent lands in the catch, leaving remoteUrl and
            // duration unchanged; a missing duration reads as 0.
            JSONObject json = new JSONObject(new String(payload.binaryContent));
            remoteUrl = json.optString("url", null);
            duration = json.optInt("duration");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
