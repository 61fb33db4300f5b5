/*
 * Switches the given batch manager into buffering mode.
 */
package com.apptimize;

class BufferingTask extends BaseRunnable {
    final EventBatchManager manager;

    BufferingTask(EventBatchManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        EventBatchManager.setBuffering(this.manager, true);
    }
}
