/*
 * Wraps one static single-thread executor, created when the class is first used. Every task queued
 * through execute runs on that same daemon thread, strictly after the tasks queued before it.
 */
package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import logging.Logger;

/**
 * One shared background thread; tasks run one at a time in the order they are given.
 */
public final class BackgroundExecutor {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "background-executor");
            // Does not keep the process alive on its own.
            thread.setDaemon(true);
            return thread;
        }
    });

    private BackgroundExecutor() {
    }

    /**
     * Queues the task. A task that throws is logged and does not stop later tasks.
     */
    public static void execute(final Runnable task) {
        // Catching inside the task keeps the exception from reaching the executor, which would
        // otherwise end the worker thread and start a new one.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Logger.e(e);
                }
            }
        });
    }
}
