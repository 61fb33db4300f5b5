package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's background thread that drains the event queue of the results pipeline.
 */
class ApptimizeThread {
    static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, ApptimizeThread.class.getSimpleName());
            thread.setDaemon(true);
            return thread;
        }
    });
}
