/*
 * Adapts ThreadPoolExecutor to try-with-resources, with equal core and maximum sizes and an
 * unbounded queue, so extra tasks wait rather than being refused before close.
 */
package com.ralrerix.webapi.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fixed-size thread pool for try-with-resources. close() shuts the pool down: submitted tasks still
 * run, new ones are refused. Threads are daemons named threadNamePrefix-1, threadNamePrefix-2, ...
 */
public class ExecutorServiceCloseable extends ThreadPoolExecutor implements AutoCloseable {

    public ExecutorServiceCloseable(int nThreads, String threadNamePrefix) {
        super(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory(threadNamePrefix));
    }

    @Override
    public void close() {
        // Returns at once; call awaitTermination afterwards to block until queued tasks finish.
        shutdown();
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String mPrefix;
        private final AtomicInteger mCount = new AtomicInteger(0);

        NamedThreadFactory(String prefix) {
            mPrefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            // incrementAndGet starts numbering at 1 and keeps names unique when threads are
            // created concurrently.
            Thread t = new Thread(r, mPrefix + "-" + mCount.incrementAndGet());
            // Daemon threads do not keep the JVM alive, so queued tasks may never run at exit.
            t.setDaemon(true);
            return t;
        }
    }
}
