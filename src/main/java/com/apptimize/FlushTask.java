package com.apptimize;

class FlushTask extends BaseRunnable {
    final EventBuffer2 buffer;

    FlushTask(EventBuffer2 flusher) {
        this.buffer = flusher;
    }

    @Override
    public void run() {
        this.buffer.flush();
    }
}
