/*
 * Sends updater HTTP requests through one shared OkHttpClient. checkUpdate sends one update query
 * per server url, and chooseDownloadUrl sends a two-byte range probe per download url, each
 * request on its own thread. Each batch stores a callback and an expected failure count in
 * UpdateTask's static maps under a key, "update" or "download". The first task that succeeds
 * delivers its url and result and removes the callback, so later successes are dropped. onFailed
 * fires only when every request in the batch has failed. The constructor reads UpdaterManager's
 * config, so that config must be loaded before getInstance is first called.
 */
package com.ixriza.sdk.component.updater.internal.http;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.ixriza.sdk.component.updater.internal.UpdaterManager;
import com.ixriza.sdk.component.updater.internal.model.UpdateInfo;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.core.util.ThreadPool;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateApiManager {

    /**
     * chooseDownloadUrl replaces this client on its first call. Tasks that were already started
     * keep the client they were given.
     */
    public OkHttpClient okHttpClient;

    /**
     * Built once, from the urls of the first chooseDownloadUrl call. Later calls with different
     * urls keep this interceptor.
     */
    public UpdateInterceptor chooseDownloadUrlInterceptor;

    public static volatile UpdateApiManager mInstance;

    /**
     * onSuccess receives the full url of the winning request and its parsed result, which is null
     * for download probes.
     */
    public interface ResultCallback<T> {
        void onSuccess(String url, T result);

        void onFailed();
    }

    /**
     * Both timeouts are 3 seconds. If the config lists urls, requests to those hosts also go
     * through the retrying interceptor.
     */
    public UpdateApiManager() {
        List<String> urls = UpdaterManager.getInstance().getConfig().getUrls();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS);
        if (urls != null && urls.size() > 0) {
            builder.retryOnConnectionFailure(true)
                    .addInterceptor(new UpdateInterceptor(urls));
        }
        okHttpClient = builder.build();
    }

    public static UpdateApiManager getInstance() {
        if (mInstance == null) {
            synchronized (UpdateApiManager.class) {
                if (mInstance == null) {
                    mInstance = new UpdateApiManager();
                }
            }
        }
        return mInstance;
    }

    private String getFullUrl(String version, String game, String lang, String url) {
        StringBuilder sb = new StringBuilder();
        sb.append(url).append("?")
                .append("p=")
                .append("android")
                .append("&v=")
                .append(version)
                .append("&g=")
                .append(game)
                .append("&l=")
                .append(lang);
        return sb.toString();
    }

    /**
     * With an empty list, the count is registered as zero and no thread starts, so the callback is
     * never called.
     */
    public void checkUpdate(@NonNull List<String> urls,
                            String version,
                            String game,
                            String lang,
                            @NonNull ResultCallback callback) {
        // The callback is registered before any thread starts, so even a task that finishes at
        // once finds it.
        UpdateTask.registerCallback("update", callback, urls.size());
        for (String url : urls) {
            String fullUrl = getFullUrl(version, game, lang, url);
            Request request = new Request.Builder()
                    .url(fullUrl)
                    .build();
            ThreadPool.newNamedThread("UpdateApiManager",
                    new UpdateTask<>("update", request, okHttpClient, UpdateInfo.class)).start();
        }
    }

    public void chooseDownloadUrl(List<String> urls,
                                  @NonNull ResultCallback callback) {
        if (chooseDownloadUrlInterceptor == null) {
            chooseDownloadUrlInterceptor = new UpdateInterceptor(urls);
            okHttpClient = okHttpClient
                    .newBuilder()
                    .addInterceptor(chooseDownloadUrlInterceptor)
                    .build();
        }
        // Registering again replaces any earlier "download" callback and resets its failure count.
        UpdateTask.registerCallback("download", callback, urls.size());
        for (String url : urls) {
            // Probe each url with a two-byte range request; the first reachable one wins
            Request request = new Request.Builder()
                    .url(url)
                    .header("RANGE","bytes=0-1")
                    .build();
            ThreadPool.newNamedThread("UpdateApiManager",
                    new UpdateTask<Void>("download", request, okHttpClient, null)).start();
            // The 50 ms pause between probes gives urls earlier in the list a head start, so list
            // order acts as a preference. It also blocks the calling thread for 50 ms per url.
            SystemClock.sleep(50);
        }
    }

    /**
     * Runs one request. With a null resultCls the request is a probe: any successful response with
     * a body counts as success. Otherwise the body is parsed with Gson into resultCls, and a null
     * parse counts as a failure.
     */
    public static class UpdateTask<T> implements Runnable {

        public OkHttpClient okHttpClient;
        public String key;
        public Request request;
        public Class<T> resultCls;

        /**
         * Static maps shared by every task and keyed by batch name, so only one batch per key is
         * tracked at a time.
         */
        public static Map<String, ResultCallback> callbacks = new ConcurrentHashMap<>();
        public static Map<String, Integer> failCounts = new ConcurrentHashMap<>();

        public UpdateTask(String key, Request request, OkHttpClient okHttpClient, Class<T> resultCls) {
            this.key = key;
            this.request = request;
            this.okHttpClient = okHttpClient;
            this.resultCls = resultCls;
        }

        /**
         * failCount is the number of requests that must fail before onFailed is called.
         */
        public static void registerCallback(String key, ResultCallback callback, int failCount) {
            callbacks.put(key, callback);
            failCounts.put(key, failCount);
        }

        // Reports failure only once every request registered under the key has failed
        private synchronized void fail() {
            // This takes the class lock that run also holds, so a failure count update and a
            // success removal cannot interleave. The method's own synchronized modifier locks only
            // this task object.
            synchronized (UpdateApiManager.class) {
                ResultCallback callback = callbacks.get(key);
                Integer failCount = failCounts.get(key);
                // After a success has removed the callback, later failures still lower the count
                // but find no callback. For example, with 3 urls where 1 succeeds and 2 fail, the
                // count drops to 1 and onFailed never fires.
                if (failCount != null) {
                    failCount--;
                    failCounts.put(key, failCount);
                    LogUtil.d("ixriza", "failCount: "+failCount);
                    if(failCount == 0 && callback != null){
                        callback.onFailed();
                        callbacks.remove(key);
                    }
                }
            }
        }

        @Override
        public void run() {
            Response response = null;
            try {
                // The request runs outside the lock, so the probes proceed in parallel and only
                // result delivery is serialized.
                response = okHttpClient.newCall(request).execute();
                ResponseBody body = response.body();
                synchronized (UpdateApiManager.class) {
                    ResultCallback callback = callbacks.get(key);
                    if (response.isSuccessful() && body != null && callback != null) {
                        if (resultCls == null) {
                            callback.onSuccess(request.url().toString(), null);
                            callbacks.remove(key);
                        } else {
                            // The body is read and parsed while the class lock is held. Callbacks
                            // also run under that lock, so other tasks wait until a callback
                            // returns.
                            T result = GsonUtil.fromJsonStr(body.string(), resultCls);
                            if (result != null) {
                                LogUtil.d("ixriza", result.toString());
                                callback.onSuccess(request.url().toString(), result);
                                callbacks.remove(key);
                            } else {
                                fail();
                            }
                        }
                    } else {
                        fail();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                fail();
            } finally {
                // The response is closed on every path, including failures, which releases its
                // connection.
                if (response != null) {
                    try {
                        response.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
