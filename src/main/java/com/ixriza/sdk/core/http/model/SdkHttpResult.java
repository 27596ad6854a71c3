package com.ixriza.sdk.core.http.model;

import com.ixriza.im.chat.net.api.result.HttpResult;

/**
 * The answer of the SDK's servers: a code ("SUCCESS" when it went well), a message, and the data
 * as URL-encoded JSON text; the same envelope as the IM server's {@link HttpResult}
 */
public class SdkHttpResult extends HttpResult {
}
