package com.apptimize;

final class OfflineSwitchTask extends Flags {
    final boolean val$offline;

    OfflineSwitchTask(boolean offline) {
        this.val$offline = offline;
    }

    @Override
    public void run() {
        Apptimize.p.getExecutor().post(new OfflineModeTask(this));
    }
}
