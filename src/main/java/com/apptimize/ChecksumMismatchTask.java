package com.apptimize;

class ChecksumMismatchTask extends BaseRunnable {
    final long val$msgChecksum;
    final String val$name;
    final long val$myChecksum;
    final ServiceMessenger serviceMessenger;

    ChecksumMismatchTask(ServiceMessenger serviceMessenger, String name, long msgChecksum, long myChecksum) {
        this.serviceMessenger = serviceMessenger;
        this.val$name = name;
        this.val$msgChecksum = msgChecksum;
        this.val$myChecksum = myChecksum;
    }

    @Override
    public void run() {
        SafeRunner.run(ServiceMessenger.TAG, new ChecksumLogTask(this));
    }
}
