package com.ixriza.im.client.message.core;

/** the encoded form of a message content, as it is sent and stored */
public class MessagePayload {
    public byte[] binaryContent;
    /** the text a notification of the message shows, sent beside the content */
    public String pushContent;
}
