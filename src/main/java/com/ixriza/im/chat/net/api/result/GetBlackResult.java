package com.ixriza.im.chat.net.api.result;

/** the user's IM blacklist as the server answers it (BlackApi.getBlackList); no caller reads a field of it */
public class GetBlackResult {
}
