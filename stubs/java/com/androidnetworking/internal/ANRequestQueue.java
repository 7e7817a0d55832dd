/*
 * Stand-in for Fast Android Networking (com.androidnetworking), written from this app's callers,
 * not from the library's code.
 */
package com.androidnetworking.internal;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;

/**
 * The process-wide plumbing behind AndroidNetworking: the OkHttp client requests go through, the
 * worker threads that send them (higher priority first, then in the order they were made) and the
 * hand-over of results to Android's main looper.
 */
public final class ANRequestQueue {

    private static final int THREADS = 4;

    private static final AtomicLong SEQUENCE = new AtomicLong();

    private static volatile OkHttpClient sClient;

    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(THREADS, THREADS,
            30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "ANRequest-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private ANRequestQueue() {
    }

    /**
     * Makes every later request go through the given client; null goes back to a default one.
     */
    public static void setClient(OkHttpClient client) {
        sClient = client;
    }

    /**
     * The client set by AndroidNetworking.initialize, or a default one made on first use.
     */
    public static OkHttpClient getClient() {
        OkHttpClient client = sClient;
        if (client == null) {
            synchronized (ANRequestQueue.class) {
                if (sClient == null) {
                    // This default client keeps OkHttp's own timeouts, whereas the library's
                    // default client sets 60-second connect, read and write timeouts.
                    sClient = new OkHttpClient();
                }
                client = sClient;
            }
        }
        return client;
    }

    /**
     * Runs the work on a worker thread, queued behind work of a higher priority.
     */
    public static void execute(Priority priority, Runnable work) {
        EXECUTOR.execute(new Task(priority == null ? Priority.MEDIUM : priority, work));
    }

    /**
     * Runs the runnable on Android's main looper, after what is already queued there.
     */
    public static void deliver(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class Task implements Runnable, Comparable<Task> {
        private final Priority priority;
        private final long sequence;
        private final Runnable work;

        Task(Priority priority, Runnable work) {
            this.priority = priority;
            this.sequence = SEQUENCE.getAndIncrement();
            this.work = work;
        }

        @Override
        public void run() {
            work.run();
        }

        @Override
        public int compareTo(Task other) {
            if (priority != other.priority) {
                return other.priority.ordinal() - priority.ordinal();
            }
            return sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
        }
    }
}
