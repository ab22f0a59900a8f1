/*
 * Wraps a ThreadPoolExecutor whose core and maximum sizes are both the given count, with an
 * unbounded queue, so at most that many jobs run at once and the rest wait in order. Threads are
 * daemons named with the pool name and a running number, and each sets its Android priority when
 * it starts.
 */
package com.welrotec.mdtlib.concurrency;

import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed number of named threads taking jobs from one queue.
 */
public class ThreadPool implements Worker {
    private final ThreadPoolExecutor _executor;

    private ThreadPool(int threads, final String name, final int priority) {
        final AtomicInteger count = new AtomicInteger();
        _executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable job) {
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Set from inside the new thread, because Process.setThreadPriority
                        // applies to the calling thread.
                        Process.setThreadPriority(priority);
                        job.run();
                    }
                }, name + " #" + count.incrementAndGet());
                // Daemon threads do not keep the process's JVM alive.
                thread.setDaemon(true);
                return thread;
            }
        });
        // Lets even core threads end after 30 idle seconds, so an idle pool holds none; a later
        // job starts a fresh thread with the next number, e.g. name #4.
        _executor.allowCoreThreadTimeOut(true);
    }

    public static Worker newWithBackgroundPriority(int threads, String name) {
        return new ThreadPool(threads, name, Process.THREAD_PRIORITY_BACKGROUND);
    }

    @Override
    public void execute(Runnable job) {
        _executor.execute(job);
    }
}
