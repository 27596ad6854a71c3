/*
 * Builds one JSON record per business event, adds the app, player and server ids and the build
 * time, and posts it to the SDK server's report endpoint through IxriZaHttp. Sending does not
 * block the caller. A failure is only logged, and the optional callback runs once the server's
 * answer arrives.
 */
package com.ixriza.sdk.core.provider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

import java.util.Map;

import io.reactivex.observers.DisposableObserver;
import okhttp3.ResponseBody;

/**
 * The SDK's business reports: each record goes to the SDK server's report stream (topic), with
 * the app and the player it is about
 */
public class ReportProvider {
    private static final Gson GSON = new Gson();

    public static void reportBusinessDataToKafka(String topic, String event, Map<String, ?> data) {
        reportBusinessDataToKafka(topic, event, data, null);
    }

    /** sent: told once the server has taken the record, or null */
    public static void reportBusinessDataToKafka(String topic, String event, Map<String, ?> data, Runnable sent) {
        JsonObject record = new JsonObject();
        record.addProperty("topic", topic);
        record.addProperty("event", event);
        // Gson serialises the data map into a JSON subtree; a null map becomes JSON null.
        record.add("data", GSON.toJsonTree(data));
        record.addProperty("appId", IxriZaCore.getGameAppId());
        record.addProperty("playerId", IxriZaCore.getGamePlayerId());
        record.addProperty("serverId", IxriZaCore.getGameServerId());
        // Milliseconds since the epoch at the time the record was built, not the time it was sent.
        record.addProperty("time", System.currentTimeMillis());
        ReportApiService api = IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.TAG_SDK), ReportApiService.class);
        IxriZaHttp.execute(api.report(record), new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody body) {
                // The body is closed so the connection is released; its content is never read.
                body.close();
                if (sent != null) {
                    sent.run();
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure the sent callback does not run and the record is not retried.
                LogUtil.e(IxriZaHttp.TAG, "report not sent: " + e);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
