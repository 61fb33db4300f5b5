package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Hands results to their observers on a thread of its own, in the order they are posted (observers may make the
 * public calls, which wait for the SDK's executor); what a task throws is logged under the tag.
 */
final class Dispatcher {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, Dispatcher.class.getSimpleName());
            thread.setDaemon(true);
            return thread;
        }
    });

    private Dispatcher() {
    }

    // Waits for what was posted so far.
    static void flush() throws Exception {
        executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
    }

    static void post(final String tag, final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SafeRunner.run(tag, task);
            }
        });
    }
}
