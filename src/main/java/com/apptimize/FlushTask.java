package com.apptimize;

class FlushTask extends Flags {
    final Flusher this$0;

    FlushTask(Flusher flusher) {
        this.this$0 = flusher;
    }

    @Override
    public void run() {
        this.this$0.flush();
    }
}
