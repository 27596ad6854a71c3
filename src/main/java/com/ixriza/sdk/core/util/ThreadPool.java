package com.ixriza.sdk.core.util;

/**
 * Threads of the SDK, each named for its work
 */
public class ThreadPool {

    /** a thread not yet started */
    public static Thread newNamedThread(String name, Runnable runnable) {
        return new Thread(runnable, name);
    }
}
