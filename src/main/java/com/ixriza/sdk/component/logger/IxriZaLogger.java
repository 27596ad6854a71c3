/*
 * Sends SDK log entries to the SDK server's log endpoint and also writes each one to the local
 * debug log. Each public method builds a JSON entry through entry(), which adds the level, game
 * app id and current time, then adds its own fields and calls send. Sending is fire-and-forget:
 * nothing is retried.
 */
package com.ixriza.sdk.component.logger;

import android.util.Log;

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
 * The SDK's remote log: each entry goes to the SDK server's log, and to the local log
 */
public class IxriZaLogger {
    private static final Gson GSON = new Gson();

    public static void logInfo(String event, Map<String, ?> values) {
        send(entry("info", event, values));
    }

    public static void logInfo(String module, String action, Map<String, ?> values) {
        JsonObject entry = entry("info", action, values);
        entry.addProperty("module", module);
        send(entry);
    }

    public static void logInfo(String event, Map<String, ?> values, Map<String, ?> duration) {
        JsonObject entry = entry("info", event, values);
        entry.add("duration", GSON.toJsonTree(duration));
        send(entry);
    }

    /**
     * An error entry has no event or values, only the stack trace text.
     */
    public static void logError(Throwable throwable) {
        JsonObject entry = entry("error", null, null);
        entry.addProperty("stack", Log.getStackTraceString(throwable));
        send(entry);
    }

    public static void logFatal(Throwable throwable, Map<String, ?> values, String event, String msg) {
        JsonObject entry = entry("fatal", event, values);
        entry.addProperty("msg", msg);
        // A null throwable still sends the fatal entry, just without a stack field.
        if (throwable != null) {
            entry.addProperty("stack", Log.getStackTraceString(throwable));
        }
        send(entry);
    }

    /**
     * Event and values are added only when non-null; values go through Gson, so a map becomes a
     * nested JSON object under "values".
     */
    private static JsonObject entry(String level, String event, Map<String, ?> values) {
        JsonObject entry = new JsonObject();
        entry.addProperty("level", level);
        entry.addProperty("appId", IxriZaCore.getGameAppId());
        entry.addProperty("time", System.currentTimeMillis());
        if (event != null) {
            entry.addProperty("event", event);
        }
        if (values != null) {
            entry.add("values", GSON.toJsonTree(values));
        }
        return entry;
    }

    private static void send(JsonObject entry) {
        LogUtil.d(IxriZaHttp.TAG, entry.toString());
        // The service is fetched again for each entry, from the current SDK base URL.
        LoggerApiService api = IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.TAG_SDK), LoggerApiService.class);
        IxriZaHttp.execute(api.log(entry), new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody body) {
                // The response body is closed so OkHttp can release the connection; its content is
                // not read.
                body.close();
            }

            @Override
            public void onError(Throwable e) {
                // A failed send is only written to the local error log; the entry is dropped.
                LogUtil.e(IxriZaHttp.TAG, "log not sent: " + e);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
