/*
 * Runnable that advances a thread runner by one step each time it runs.
 */
package com.apptimize;

class LoopTask extends BaseRunnable {
    final ThreadRunner runner;

    LoopTask(ThreadRunner threadRunner) {
        this.runner = threadRunner;
    }

    @Override
    public void run() {
        this.runner.step();
    }
}
