/*
 * Callback base that re-posts onFailure and onSuccess to the main thread through a Handler bound
 * to the main Looper, where subclasses receive them as onUiFailure and onUiSuccess; the handler
 * can be created on any thread.
 */
package com.ixriza.im.chat.net;

import android.os.Handler;
import android.os.Looper;

public abstract class SimpleCallback<T> implements Callback<T> {
    public final Handler mainHandler
            = new Handler(Looper.getMainLooper());

    @Override
    public void onFailure(final String errorCode, final String errorMsg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUiFailure(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void onSuccess(final T t) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUiSuccess(t);
            }
        });
    }

    public abstract void onUiFailure(String errorCode, String errorMsg);

    public abstract void onUiSuccess(T t);
}
