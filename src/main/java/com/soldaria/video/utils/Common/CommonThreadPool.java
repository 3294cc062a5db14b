/*
 * Lazily creates one process-wide instance that owns a fixed pool of three threads. Tasks passed
 * to addFixedTask are queued and run at most three at a time.
 */
package com.soldaria.video.utils.Common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 公共线程池
 */
public class CommonThreadPool {
    private static CommonThreadPool threadPool;
    private ExecutorService fixedExecutor = Executors.newFixedThreadPool(3);

    public static synchronized CommonThreadPool getThreadPool() {
        if (threadPool == null) {
            threadPool = new CommonThreadPool();
        }
        return threadPool;
    }

    public void addFixedTask(Runnable task) {
        fixedExecutor.execute(task);
    }
}
