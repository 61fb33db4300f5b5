package com.apptimize;

class FlushTask extends BaseRunnable {
    final EventBuffer2 this$0;

    FlushTask(EventBuffer2 flusher) {
        this.this$0 = flusher;
    }

    @Override
    public void run() {
        this.this$0.flush();
    }
}
