/*
 * OkHttp interceptor that retries requests whose host appears in its url list, making up to three
 * attempts. It returns the first 2xx response and closes each unsuccessful one; requests to other
 * hosts pass through unchanged. After three failed attempts it throws the last IOException caught,
 * or a generic IOException if every attempt returned a non-2xx response.
 */
package com.ixriza.sdk.component.updater.internal.http;

import com.ixriza.sdk.component.util.LogUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateInterceptor implements Interceptor {

    public static final int RETRY_LIMIT = 3;

    public List<String> urls;

    public UpdateInterceptor(List<String> urls){
        this.urls = urls;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Requests to the configured hosts are retried until one succeeds
        if(contains(request.url().host())){
            Response response;
            IOException exception = new IOException("http request failed");
            for (int i = 0; i < RETRY_LIMIT; i++) {
                try {
                    response = chain.proceed(request);
                    if (response.isSuccessful()) {
                        return response;
                    }
                    response.close();
                } catch (IOException e) {
                    exception = e;
                }
                LogUtil.d("ixriza", "intercept: "+(i + 1));
            }
            throw exception;
        }else {
            return chain.proceed(request);
        }
    }

    private boolean contains(String host){
         if(urls != null){
             for (String url : urls) {
                 if(url.contains(host)){
                     return true;
                 }
             }
         }
         return false;
    }
}
