package com.apptimize;

final class OfflineSwitchTask extends BaseRunnable {
    final boolean val$offline;

    OfflineSwitchTask(boolean offline) {
        this.val$offline = offline;
    }

    @Override
    public void run() {
        Apptimize.core.getExecutor().execute(new OfflineModeTask(this));
    }
}
