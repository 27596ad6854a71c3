/*
 * Stores the game's shared text as UTF-8 bytes in a payload's binaryContent and reads it back the
 * same way; subclasses reuse this with their own ContentTag type.
 */
package com.ixriza.im.client.message;

import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.PersistFlag;

import java.nio.charset.StandardCharsets;

/** a share from the game: its content is the game's JSON, parsed by the game for display */
@ContentTag(type = 1003, flag = PersistFlag.Persist)
public class RichShareMessageContent extends MessageContent {
    public String content;

    public RichShareMessageContent() {
    }

    public RichShareMessageContent(String content) {
        this.content = content;
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = new MessagePayload();
        // A null content stays null both ways; a non-ASCII char such as é becomes the two bytes C3
        // A9, and decode restores the one char.
        payload.binaryContent = content == null ? null : content.getBytes(StandardCharsets.UTF_8);
        return payload;
    }

    @Override
    public void decode(MessagePayload payload) {
        content = payload.binaryContent == null ? null : new String(payload.binaryContent, StandardCharsets.UTF_8);
    }
}
