/*
 * Holds a sticker message and converts it to and from a JSON payload. The path constructor
 * measures the image to fill width and height, and sets both localPath and remoteUrl to the path.
 * encode writes url, text, stickerType, w and h, and decode reads the same keys back and copies
 * the URL into localPath.
 */
package com.ixriza.im.client.message;

import android.graphics.BitmapFactory;

import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.PersistFlag;

import org.json.JSONException;
import org.json.JSONObject;

/** a sticker: its image path, the text it stands for, the sticker set's type and the picture's size */
@ContentTag(type = 3, flag = PersistFlag.Persist)
public class StickerMessageContent extends MediaMessageContent {
    public String text;
    public int stickerType;
    public int width;
    public int height;

    public StickerMessageContent() {
    }

    public StickerMessageContent(String path, String text, int stickerType) {
        this.localPath = path;
        this.remoteUrl = path;
        this.text = text;
        this.stickerType = stickerType;
        // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without building a
        // bitmap, so measuring a large sticker costs no pixel memory.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // When the file is missing or unreadable, BitmapFactory leaves the bounds at -1, and
        // max(0, ...) stores 0 instead; for example, outWidth -1 gives width 0.
        width = Math.max(0, bounds.outWidth);
        height = Math.max(0, bounds.outHeight);
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = new MessagePayload();
        try {
            payload.binaryContent = new JSONObject().put("url", remoteUrl).put("text", text).put("stickerType", stickerType)
                    .put("w", width).put("h", height).toString().getBytes();
        } catch (JSONException e) {
            // If building the JSON fails, binaryContent stays null and the payload is still
            // returned.
            e.printStackTrace();
        }
        return payload;
    }

    @Override
    public void decode(MessagePayload payload) {
        try {
            JSONObject json = new JSONObject(new String(payload.binaryContent));
            remoteUrl = json.optString("url", null);
            localPath = remoteUrl;
            text = json.optString("text", null);
            stickerType = json.optInt("stickerType");
            width = json.optInt("w");
            height = json.optInt("h");
        } catch (Exception e) {
            // Malformed JSON or a null binaryContent lands here, and any field not yet read keeps
            // its previous value.
            e.printStackTrace();
        }
    }
}
