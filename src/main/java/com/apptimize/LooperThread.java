/*
 * Prepares an Android Looper on this thread and runs its message loop. getLooper blocks on a
 * one-count latch until run has published the looper, and returns null if interrupted while
 * waiting.
 */
package com.apptimize;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

class LooperThread extends Thread {
    public Looper getLooper() {
        try {
            looperReady.await();
        } catch (InterruptedException e) {
            return null;
        }
        return looper;
    }

    private Looper looper;

    private CountDownLatch looperReady = new CountDownLatch(1);

    final EventBatchManager batchManager;

    LooperThread(final EventBatchManager batchManager) {
        this.batchManager = batchManager;
    }

    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        // Counted down only after the assignment, so waiters in getLooper see the looper already
        // set.
        looperReady.countDown();
        Looper.loop();
    }
}
