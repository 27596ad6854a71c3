/*
 * An OkHttp interceptor that, while IxriZaCore reports a game review in progress, redirects each
 * outgoing request to the host and port of Config.APP_SERVER_REVIEW_HOST, and otherwise passes it
 * through unchanged.
 */
package com.ixriza.im.chat.net;

import com.ixriza.im.chat.Config;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class IMUrlInterceptor implements Interceptor {

    public static final String REVIEW_URL = Config.APP_SERVER_REVIEW_HOST;

    public HttpUrl reviewUrl;
    public IMUrlInterceptor(){
        // Parsed once per interceptor instance; only its host and port are used.
        reviewUrl = HttpUrl.parse(REVIEW_URL);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        IMLogUtil.xlogD("BillingUrlInterceptor:" + request.url().toString());
        if(IxriZaCore.isGameReviewing()){
            // The scheme, path, query and headers of the original request are kept; only the host
            // and port change.
            HttpUrl httpUrl = request.url().newBuilder().host(reviewUrl.host()).port(reviewUrl.port()).build();
            IMLogUtil.xlogD("BillingUrlInterceptor: set review url:" + httpUrl.toString());
            request = request.newBuilder().url(httpUrl).build();
        }
        return chain.proceed(request);
    }
}
