/*
 * Runs a daemon loop that sleeps one period, then runs the task through SafeRunner, or the poller
 * itself when the task is null. It repeats until the thread is cancelled or interrupted.
 */
package com.apptimize;

/**
 * Runs a task every period while the app is in the foreground, until cancelled.
 */
class PollingThread extends Thread {
    private final ConfigPoller poller;
    private final long periodMillis;
    private final Runnable task;
    private volatile boolean cancelled;

    PollingThread(ConfigPoller poller, long periodMillis, Runnable task) {
        this.poller = poller;
        this.periodMillis = periodMillis;
        this.task = task;
        setDaemon(true);
    }

    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        while (!cancelled) {
            try {
                Thread.sleep(periodMillis);
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the thread for good.
                return;
            }
            // A cancel that arrives while the thread sleeps skips the run that would follow.
            if (cancelled) {
                return;
            }
            SafeRunner.run(ConfigPoller.TAG, task != null ? task : poller);
        }
    }
}
