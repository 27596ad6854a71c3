/*
 * Sends one GET to the SDK server's support/unread endpoint for a kind, the app id and the player
 * id, and passes data.count to the listener.
 */
package com.ixriza.sdk.entry;

import com.google.gson.JsonObject;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

import io.reactivex.observers.DisposableObserver;

/**
 * Asks the SDK server how many support messages the player has not read
 */
class UnreadCounts {
    interface Listener {
        void onCount(int count);
    }

    static void fetch(String kind, final Listener listener) {
        // The API is built on every call from the SDK base URL, so a change to that URL applies to
        // the next fetch.
        SupportApiService api = IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.TAG_SDK), SupportApiService.class);
        IxriZaHttp.execute(api.unread(kind, IxriZaCore.getGameAppId(), IxriZaCore.getGamePlayerId()), new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject answer) {
                // The count is read from data.count.
                listener.onCount(answer.getAsJsonObject("data").get("count").getAsInt());
            }

            @Override
            public void onError(Throwable e) {
                // On failure the error is only logged, and the listener is never called.
                LogUtil.e(IxriZaHttp.TAG, "unread count: " + e);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
