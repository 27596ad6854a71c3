package com.ixriza.im.client.message;

import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.PersistFlag;

/** a notice card for the game to parse (its JSON content): title, body and button */
@ContentTag(type = 1002, flag = PersistFlag.Persist)
public class RichNotificationMessageContent extends RichShareMessageContent {
}
