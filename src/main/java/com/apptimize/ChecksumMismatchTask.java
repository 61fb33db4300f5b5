/*
 * Holds the details of a checksum mismatch: a name, the checksum carried by a message and the
 * local one. When run, it passes a ChecksumLogTask to SafeRunner under the messenger's tag, and
 * that task reads these fields.
 */
package com.apptimize;

class ChecksumMismatchTask extends BaseRunnable {
    final long msgChecksum;
    final String name;
    final long myChecksum;
    final ServiceMessenger serviceMessenger;

    ChecksumMismatchTask(ServiceMessenger serviceMessenger, String name, long msgChecksum, long myChecksum) {
        this.serviceMessenger = serviceMessenger;
        this.name = name;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }

    @Override
    public void run() {
        SafeRunner.run(ServiceMessenger.TAG, new ChecksumLogTask(this));
    }
}
