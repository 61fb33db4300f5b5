/*
 * Runs EventBatchManager.callRestoreState for its manager, so that step can be handed to an
 * executor.
 */
package com.apptimize;

class RestoreStateTask extends BaseRunnable {
    final EventBatchManager manager;

    RestoreStateTask(EventBatchManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        EventBatchManager.callRestoreState(this.manager);
    }
}
