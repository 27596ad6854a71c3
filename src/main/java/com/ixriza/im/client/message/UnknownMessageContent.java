package com.ixriza.im.client.message;

import com.ixriza.im.client.message.core.MessagePayload;

/** a content type this client has no class for, kept as it came */
public class UnknownMessageContent extends MessageContent {
    public int type;
    public MessagePayload payload;

    @Override
    public MessagePayload encode() {
        return payload;
    }

    @Override
    public void decode(MessagePayload payload) {
        this.payload = payload;
    }
}
