/*
 * Runs a task repeatedly on a ScheduledExecutorService with a fixed delay that can be paused,
 * resumed, reset, changed and cancelled. The public methods synchronize on the timer, and
 * PeriodicTask takes the same lock to update startTime before each run. A timer begins paused and
 * schedules nothing until start or resume. Cancel is final: after it, every state-changing call
 * returns early. The first run after a reset or a resume fires immediately. Otherwise the first
 * delay is the time left in the current period.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PeriodicTimer {
    private final ScheduledExecutorService executor;
    private final BaseRunnable task;
    private ScheduledFuture<?> future;
    private long delay;
    long startTime;
    private final TimeSource clock;
    private boolean paused;
    private boolean cancelled;
    private boolean runNow;

    PeriodicTimer(ScheduledExecutorService executor, BaseRunnable task, Long startTimeMillis, TimeSource timeSource) {
        this.paused = true;
        this.clock = timeSource;
        this.task = new PeriodicTask(this, timeSource, task);
        this.executor = executor;
        // startTime is measured on the TimeSource's elapsed clock. A supplied start is passed
        // through clampedDelay first.
        this.startTime = startTimeMillis != null ? timeSource.clampedDelay(startTimeMillis.longValue()) : timeSource.getElapsedTime();
    }

    // Clamps the requested delay (or the time left in the current period) to [0, delay].
    public synchronized long remainingDelay(Long requested) {
        Long remaining = requested;
        if (requested == null) {
            // Example: with delay 1000 and 300 ms elapsed, the result is 700. With 1500 ms
            // elapsed, the negative result becomes 0. A requested 5000 is cut to 1000.
            remaining = this.delay - this.elapsed();
        }
        if (remaining < 0L) {
            remaining = 0L;
        }
        long clamped;
        if ((clamped = remaining) > this.delay) {
            clamped = this.delay;
        }
        return clamped;
    }

    public synchronized long elapsed() {
        return this.clock.getElapsedTime() - this.startTime;
    }

    public synchronized boolean isRunning() {
        return !this.paused && !this.cancelled;
    }

    public synchronized void cancel() {
        if (this.cancelled) {
            return;
        }
        this.cancelScheduled();
        this.cancelled = true;
    }

    public synchronized void start() {
        if (this.cancelled || !this.paused) {
            return;
        }
        this.cancelScheduled();
        this.schedule(null);
        this.paused = false;
    }

    public synchronized void resume() {
        if (this.cancelled || !this.paused) {
            return;
        }
        this.paused = false;
        this.reset();
    }

    public synchronized void reset() {
        if (this.cancelled) {
            return;
        }
        // The immediate-run flag is set even while paused, so the next start or resume fires at
        // once.
        this.runNow = true;
        if (this.paused) {
            return;
        }
        this.cancelScheduled();
        this.schedule(null);
    }

    public synchronized void setDelay(long newDelay, boolean restart) {
        long delay = this.delay;
        if (this.cancelled) {
            return;
        }
        // The old delay is compared before assignment, so repeating the same delay does not
        // reschedule a running timer.
        boolean delayChanged = delay != newDelay;
        this.delay = newDelay;
        if (this.paused) {
            return;
        }
        if (restart) {
            this.reset();
            return;
        }
        // A running timer is rescheduled only if the delay changed or nothing is scheduled. Its
        // first run then waits out what is left of the period.
        if (delayChanged || this.future == null) {
            this.cancelScheduled();
            this.schedule(null);
        }
    }

    private void cancelScheduled() {
        if (this.future != null) {
            // cancel(false) lets a run that is already in progress finish.
            this.future.cancel(false);
            this.future = null;
        }
    }

    private void schedule(Long remaining) {
        long delay = 0L;
        if (this.runNow) {
            delay = 0L;
            this.runNow = false;
        } else {
            delay = this.remainingDelay(remaining);
        }
        // Later runs are spaced by this.delay, measured from the end of one run to the start of
        // the next. scheduleWithFixedDelay rejects a non-positive period, so delay must be
        // positive whenever this is reached.
        this.future = this.executor.scheduleWithFixedDelay(this.task, delay, this.delay, TimeUnit.MILLISECONDS);
    }

    static class PeriodicTask extends BaseRunnable {
        private final PeriodicTimer owner;
        private final TimeSource clock;
        private final BaseRunnable task;

        PeriodicTask(PeriodicTimer owner, TimeSource clock, BaseRunnable task) {
            this.owner = owner;
            this.clock = clock;
            this.task = task;
        }

        @Override
        public void run() {
            synchronized (owner) {
                // Resetting startTime at the start of every run makes elapsed and remainingDelay
                // measure from the latest run.
                owner.startTime = clock.getElapsedTime();
            }
            SafeRunner.run(PeriodicTimer.class.getSimpleName(), task);
        }
    }
}
