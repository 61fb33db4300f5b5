package com.apptimize;

import java.util.concurrent.CountDownLatch;

class ThreadStartTask extends BaseRunnable {
    final ThreadRunner this$0;
    final CountDownLatch val$threadConditionLatch;

    ThreadStartTask(ThreadRunner threadRunner, CountDownLatch countDownLatch) {
        this.this$0 = threadRunner;
        this.val$threadConditionLatch = countDownLatch;
    }

    @Override
    public void run() {
        this.this$0.thread = Thread.currentThread();
        this.this$0.threadId = this.this$0.thread.getId();
        this.val$threadConditionLatch.countDown();
        this.this$0.loop();
    }
}
