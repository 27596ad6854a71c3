package com.ixriza.im.client.message;

import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.PersistFlag;

/** a system notice for the game to parse (its JSON content), shown as one line of text */
@ContentTag(type = 1001, flag = PersistFlag.Persist)
public class SystemShareMessageContent extends RichShareMessageContent {
    public String getContent() {
        return content;
    }
}
