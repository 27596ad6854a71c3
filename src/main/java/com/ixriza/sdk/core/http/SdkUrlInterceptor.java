/*
 * An OkHttp interceptor that moves a request to the scheme, host and port configured for the
 * server tag named on its Retrofit API method, keeping the path and query. Requests without the
 * tag, or whose base URL does not parse, go through unchanged.
 */
package com.ixriza.sdk.core.http;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Invocation;

/**
 * Sends a request whose API method names a server (UrlHostTagName) to that server's host, as the
 * SDK settings give it
 */
public class SdkUrlInterceptor implements Interceptor {

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface UrlHostTagName {
        String hostTagName();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Retrofit tags each request with the Invocation of its API method, and that is how the
        // annotation is found; requests built elsewhere have none.
        Invocation invocation = request.tag(Invocation.class);
        UrlHostTagName tag = invocation == null ? null : invocation.method().getAnnotation(UrlHostTagName.class);
        HttpUrl host = tag == null ? null : HttpUrl.parse(SdkHttpUrlManager.getBaseUrl(tag.hostTagName()));
        if (host == null) {
            return chain.proceed(request);
        }
        // Only scheme, host and port come from the configured URL, so a path in that URL is not
        // added to the request.
        HttpUrl url = request.url().newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
