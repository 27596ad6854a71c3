/*
 * Carries a plain text message whose payload is the text's UTF-8 bytes, and encode and decode
 * convert in both directions.
 */
package com.ixriza.im.client.message;

import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.PersistFlag;

import java.nio.charset.StandardCharsets;

@ContentTag(type = 1, flag = PersistFlag.Persist)
public class TextMessageContent extends MessageContent {
    private String content;

    public TextMessageContent() {
    }

    public TextMessageContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = new MessagePayload();
        // A null text becomes null bytes and decodes back to null, so the text survives a round
        // trip; for example, "hé" encodes to three bytes.
        payload.binaryContent = content == null ? null : content.getBytes(StandardCharsets.UTF_8);
        return payload;
    }

    @Override
    public void decode(MessagePayload payload) {
        content = payload.binaryContent == null ? null : new String(payload.binaryContent, StandardCharsets.UTF_8);
    }
}
