/*
 * Same as the team request content but tagged type 2001, so identical payload bytes decode into
 * distinct classes.
 */
package com.ixriza.im.client.message;

import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.PersistFlag;

/** a team result shared from the game */
@ContentTag(type = 2001, flag = PersistFlag.Persist)
public class RichShareTeamResultMessageContent extends RichShareMessageContent {
    public RichShareTeamResultMessageContent() {
    }

    public RichShareTeamResultMessageContent(String content) {
        super(content);
    }
}
