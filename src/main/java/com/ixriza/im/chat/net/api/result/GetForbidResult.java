package com.ixriza.im.chat.net.api.result;

/** the mute status: seconds the user stays muted, 0 when not */
public class GetForbidResult {
    public int status;
}
