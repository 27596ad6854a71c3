/*
 * Adds a fixed set of headers to each outgoing OkHttp request. The map is held as given, so later
 * changes to it show up on later requests.
 */
package com.ixriza.sdk.component.http.interceptor;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts the given headers on every request
 */
public class HeadersInterceptor implements Interceptor {
    private final Map<String, String> headers;

    public HeadersInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // A null map leaves the request unchanged.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Entries with a null key or value are skipped; builder.header replaces any header
                // of the same name already on the request.
                if (header.getKey() != null && header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        return chain.proceed(builder.build());
    }
}
