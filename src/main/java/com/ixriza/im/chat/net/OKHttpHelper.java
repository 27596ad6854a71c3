/*
 * Sends JSON POST requests through one shared OkHttpClient and decodes the replies into
 * HttpResult. post runs asynchronously and reports through a Callback: transport failures as code
 * "-1", non-2xx HTTP replies as their status code, unparseable bodies as "-3", and server-declared
 * failures with the server's own code. postSync blocks the calling thread, retries on transport
 * errors and on non-2xx replies, and throws NetworkException once its attempts run out. Both go
 * through the IMUrlInterceptor installed in the static initializer.
 */
package com.ixriza.im.chat.net;

import com.google.gson.Gson;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.sdk.core.util.GsonUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * common ok http helper
 */
public class OKHttpHelper {
    public static OkHttpClient okHttpClient;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static Gson gson = new Gson();

    static {
        // Built once when the class loads; the 30 s connect and read timeouts apply to every call
        // made by both methods.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        //加入url拦截器，一个拦截切换线上线下
        builder.addInterceptor(new IMUrlInterceptor());

        okHttpClient = builder.build();
    }

    /**
     * 异步请求
     */
    public static <T> void post(String url, String json, final Callback<HttpResult> callback){
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // These callback methods run on OkHttp's dispatcher thread, not the main thread; wrap the
        // callback in SimpleCallback to move onSuccess and onFailure onto the main thread.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onFailure(Call call, IOException e) {
                // With a null callback the request still runs, but its outcome is discarded.
                if(callback != null)
                    callback.onFailure("-1", e.getMessage());
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(callback == null) return;
                if (!response.isSuccessful()) {
                    // The unsuccessful response is closed here because its body is never read.
                    response.close();
                    callback.onFailure(String.valueOf(response.code()), response.message());
                }else{
                    try {
                        String str = response.body().string();
                        HttpResult result = gson.fromJson(str, HttpResult.class);
                        // isSuccess on the decoded result decides between onSuccess and
                        // onServerFailure, so an HTTP 200 can still reach the failure path.
                        if(result != null){
                            if(result.isSuccess()){
                                callback.onSuccess(result);
                            }else{
                                //status error by server
                                callback.onServerFailure(result.getRtnCode(), result.getRtnMsg());
                            }
                        }else{
                            //json error
                            callback.onServerFailure("-3", "server back string to httpResult error");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        //json error
                        callback.onServerFailure("-3", "server back string to httpResult error");
                    }
                }
            }
        });
    }


    /**
     * 这是个同步方法，请在子线程调用
     * @param tryCount 如果遇到网络失败，重试调用多少次
     * @return 返回http请求结果
     * @throws NetworkException http请求失败时抛出
     */
    public static HttpResult postSync(String url,String json,int tryCount) throws NetworkException {
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response = null;
        try {
            // If execute throws while tryCount is above zero, response stays null and the else
            // branch below retries.
            response = okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            if(tryCount <= 0){
                throw new NetworkException("-1",e.getMessage(), false);
            }
        }
        if (response != null && response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            String json1 = "";
            try {
                if(responseBody!=null){
                    json1 = responseBody.string();
                }
            } catch (Throwable ignored) {

            }
            HttpResult authResult = GsonUtil.fromJsonStr(json1, HttpResult.class);
            // A null parse result throws with the HTTP code and "json error" and is not retried.
            if(authResult == null){
                throw new NetworkException(String.valueOf(response.code()),"json error", false);
            }
            // Returned whatever its isSuccess reports; callers must check the server-level status
            // themselves.
            return authResult;
        }else {
            if (response != null) {
                response.close();
            }
            // Example: tryCount 2 allows up to three attempts; each retry recurses with tryCount -
            // 1 after the previous failed response has been closed.
            if(tryCount > 0){
                return postSync(url,json,tryCount - 1);
            }else {
                if (response != null) {
                    throw new NetworkException(String.valueOf(response.code()), response.message(), false);
                }else {
                    throw new NetworkException(String.valueOf(-1),"response is null",false);
                }
            }
        }
    }
}
