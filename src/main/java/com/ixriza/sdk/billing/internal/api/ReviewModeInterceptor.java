/*
 * OkHttp interceptor that checks each outgoing request and, when the billing manager or the core
 * reports a review state, sends it to the scheme and host of the review base URL. Otherwise it
 * passes the request on unchanged.
 */
package com.ixriza.sdk.billing.internal.api;

import com.ixriza.sdk.billing.StringDecoder;
import com.ixriza.sdk.billing.internal.BillingManager;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ReviewModeInterceptor implements Interceptor {

    /**
     * Parsed once for each interceptor instance. Only its scheme and host are used, so any path it
     * has is ignored.
     */
    public HttpUrl reviewUrl = HttpUrl.get(SubscriptionApi.REVIEW_BASE_URL);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        LogUtil.d(StringDecoder.decode("") + request.url().toString());
        // In review mode the request is redirected to the review base URL
        if (BillingManager.getInstance().isReview() || IxriZaCore.isGameReviewing()) {
            // Only scheme and host are swapped. The path, query and fragment of the original URL
            // carry over, so a request for /pay?id=1 still asks for /pay?id=1 on the review host.
            HttpUrl httpUrl = request.url().newBuilder()
                    .scheme(reviewUrl.scheme())
                    .host(reviewUrl.host())
                    .build();
            LogUtil.d(StringDecoder.decode("") + httpUrl.toString());
            // Request is immutable, so a copy is built with the rewritten URL, and its headers and
            // body carry over.
            request = request.newBuilder().url(httpUrl).build();
        }
        return chain.proceed(request);
    }
}
