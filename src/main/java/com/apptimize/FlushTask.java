/*
 * Runnable that asks a pending event buffer to flush each time it runs.
 */
package com.apptimize;

class FlushTask extends BaseRunnable {
    final PendingEventBuffer buffer;

    FlushTask(PendingEventBuffer flusher) {
        this.buffer = flusher;
    }

    @Override
    public void run() {
        this.buffer.flush();
    }
}
