package com.ixriza.sdk.core.util;

import java.io.IOException;

/** the network as a request sees it */
public class NetWorkUtil {
    /** whether the request failed on the way (no network, refused, timed out) rather than at the server */
    public static boolean isNetworkException(Throwable throwable) {
        return throwable instanceof IOException;
    }
}
