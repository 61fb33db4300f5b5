/*
 * Runs on a new thread: it records that thread and its id on the runner, releases the latch, then
 * enters the runner's loop.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class ThreadStartTask extends BaseRunnable {
    final ThreadRunner runner;
    final CountDownLatch threadConditionLatch;

    ThreadStartTask(ThreadRunner threadRunner, CountDownLatch countDownLatch) {
        this.runner = threadRunner;
        this.threadConditionLatch = countDownLatch;
    }

    @Override
    public void run() {
        this.runner.thread = Thread.currentThread();
        this.runner.threadId = this.runner.thread.getId();
        // The latch is counted down only after thread and threadId are set, so a waiter released
        // by await is guaranteed to see both values.
        this.threadConditionLatch.countDown();
        this.runner.loop();
    }
}
