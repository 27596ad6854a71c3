/*
 * Tags a shared team request with type 2000; it adds no fields, so its payload is the parent's
 * UTF-8 content bytes.
 */
package com.ixriza.im.client.message;

import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.PersistFlag;

/** a team request shared from the game */
@ContentTag(type = 2000, flag = PersistFlag.Persist)
public class RichShareTeamRequestMessageContent extends RichShareMessageContent {
    public RichShareTeamRequestMessageContent() {
    }

    public RichShareTeamRequestMessageContent(String content) {
        super(content);
    }
}
