package com.ixriza.im.chat;

import com.ixriza.sdk.core.util.ThreadPool;

import java.util.concurrent.ExecutorService;

/** runs the IM's HTTP work (config, auth) one task after another off the main thread */
public class Dispatcher {
    private static final Dispatcher INSTANCE = new Dispatcher();
    private final ExecutorService executor = ThreadPool.newSingleThreadExecutor("im-dispatcher");

    public static Dispatcher getInstance() {
        return INSTANCE;
    }

    public void executed(Runnable task) {
        executor.execute(task);
    }
}
