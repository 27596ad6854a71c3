/*
 * Creates the SDK's executors and threads with names that tell their work apart. Each pool's
 * factory adds a dash and its own counter, starting at 1, to the given name. One shared cached
 * pool serves blocking work.
 */
package com.ixriza.sdk.core.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads of the SDK, each named for its work
 */
public class ThreadPool {

    /** a thread not yet started */
    public static Thread newNamedThread(String name, Runnable runnable) {
        return new Thread(runnable, name);
    }

    /**
     * A cached pool starts a new thread whenever no idle one is free and reuses idle ones, so its
     * thread count has no upper bound.
     */
    private static final ExecutorService IO = Executors.newCachedThreadPool(named("sdk_io"));

    /** the shared pool for blocking work (files, network) */
    public static Executor ioScheduler() {
        return IO;
    }

    public static ExecutorService newFixedThreadPool(String name, int threads) {
        return Executors.newFixedThreadPool(threads, named(name));
    }

    public static ExecutorService newSingleThreadExecutor(String name) {
        return Executors.newSingleThreadExecutor(named(name));
    }

    /** a ThreadPoolExecutor as given; a null handler aborts what does not fit */
    public static ExecutorService newCustomExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                                    BlockingQueue<Runnable> workQueue, String name, RejectedExecutionHandler handler) {
        // With a bounded queue, tasks beyond the maximum thread count and the queue capacity go to
        // the handler; by default that throws RejectedExecutionException.
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, named(name),
                handler != null ? handler : new ThreadPoolExecutor.AbortPolicy());
    }

    private static ThreadFactory named(final String name) {
        // Each factory counts on its own, so two pools with the same name both start at name-1.
        // For example, the first two io threads are sdk_io-1 and sdk_io-2.
        final AtomicInteger count = new AtomicInteger();
        return runnable -> new Thread(runnable, name + "-" + count.incrementAndGet());
    }
}
