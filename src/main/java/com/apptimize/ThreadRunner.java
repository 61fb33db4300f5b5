package com.apptimize;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A thread of its own that runs the tasks posted to it, one step at a time, until interrupted.
 */
class ThreadRunner {
    volatile Thread thread;
    volatile long threadId;
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    void start(String name) throws InterruptedException {
        CountDownLatch started = new CountDownLatch(1);
        new Thread(new ThreadStartTask(this, started), name).start();
        started.await();
    }

    void post(Runnable task) {
        queue.add(task);
    }

    void loop() {
        while (!Thread.currentThread().isInterrupted()) {
            step();
        }
    }

    void step() {
        try {
            SafeRunner.run(ThreadRunner.class.getSimpleName(), queue.take());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
