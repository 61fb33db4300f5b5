/*
 * Carries the requested offline flag and, when run, queues an OfflineModeTask on the core executor
 * to apply it.
 */
package com.apptimize;

final class OfflineSwitchTask extends BaseRunnable {
    final boolean offline;

    OfflineSwitchTask(boolean offline) {
        this.offline = offline;
    }

    @Override
    public void run() {
        Apptimize.core.getExecutor().execute(new OfflineModeTask(this));
    }
}
