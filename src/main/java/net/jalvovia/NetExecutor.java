/*
 * Owns a daemon thread pool plus two initially empty, package-visible maps keyed by any object,
 * one holding HttpURLConnection values and one holding arbitrary values.
 */
package net.jalvovia;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.collections.OpenHashMap;

public class NetExecutor {
    final OpenHashMap<Object, HttpURLConnection> connectionCache;
    final OpenHashMap<Object, Object> objectCache;
    private final ExecutorService executor;

    public NetExecutor(int maxThreads) {
        // With zero core threads and a SynchronousQueue, nothing waits in a queue: each task goes
        // to an idle thread or a new one, up to maxThreads. Past that, the default policy rejects
        // it. Idle threads end after 60 seconds.
        executor = new ThreadPoolExecutor(
                0,
                maxThreads,
                60L,
                TimeUnit.SECONDS,
                new SynchronousQueue<>(),
                new ThreadFactory() {
                    AtomicInteger threadCounter = new AtomicInteger();

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "NetThread" + threadCounter.getAndIncrement());
                        // Daemon threads do not keep the JVM alive at exit.
                        thread.setDaemon(true);
                        return thread;
                    }
                }
        );
        connectionCache = new OpenHashMap<Object, HttpURLConnection>();
        objectCache = new OpenHashMap<Object, Object>();
    }
}
