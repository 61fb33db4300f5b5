package com.apptimize;

class LoopTask extends BaseRunnable {
    final ThreadRunner this$0;

    LoopTask(ThreadRunner threadRunner) {
        this.this$0 = threadRunner;
    }

    @Override
    public void run() {
        this.this$0.step();
    }
}
