package com.ixriza.sdk.component.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends the device's own user agent (the system's "http.agent") instead of OkHttp's
 */
public class UserAgentInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        String agent = System.getProperty("http.agent");
        if (agent == null || agent.isEmpty()) {
            return chain.proceed(chain.request());
        }
        return chain.proceed(chain.request().newBuilder().header("User-Agent", agent).build());
    }
}
