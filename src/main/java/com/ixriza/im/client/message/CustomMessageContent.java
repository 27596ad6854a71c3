/*
 * Extends the shared-content type with a notification text: encode keeps the parent's UTF-8
 * content bytes and adds pushContent to the same payload, and decode reads both back.
 */
package com.ixriza.im.client.message;

import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.PersistFlag;

/** the game's own content, as it hands it over; pushContent is the text a notification shows */
@ContentTag(type = 1004, flag = PersistFlag.Persist)
public class CustomMessageContent extends RichShareMessageContent {
    public String pushContent;

    public CustomMessageContent() {
    }

    /**
     * Sets only the content; pushContent stays null until assigned.
     */
    public CustomMessageContent(String content) {
        super(content);
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = super.encode();
        payload.pushContent = pushContent;
        return payload;
    }

    @Override
    public void decode(MessagePayload payload) {
        super.decode(payload);
        pushContent = payload.pushContent;
    }
}
