/*
 * Logs a checksum mismatch that a ChecksumMismatchTask found, and records it as an event. A static
 * block builds the format pattern once, at class load. run fills that pattern with the mismatch's
 * name, the current process name and both checksums, then logs the result as a warning. It then
 * hands a CHECKSUM_MISMATCH event to the messenger's recorder.
 */
package com.apptimize;

class ChecksumLogTask extends BaseRunnable {
    /**
     * Format pattern that run fills with four arguments in order: name, process name, the message
     * checksum and the local checksum.
     */
    private static final String logFormat;
    final ChecksumMismatchTask checksumMismatchTask;

    // XOR-decodes the string constant
    static {
        char[] chars = ""
                .toCharArray();
        int length = chars.length;
        int pos = 0;
        int end = length;
        char[] buffer = chars;
        int state;
        // A one-char array starts in state 0, where it is transformed at once; any other length
        // starts in state 1, the completion check, which sends control back to state 0 while chars
        // remain.
        if (length == 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                char[] work = buffer;
                int at = pos;
                while (true) {
                    char c = work[at];
                    int key;
                    // The key depends on pos % 5, so it repeats every five chars; XOR with the
                    // same key again gives back the char it started from.
                    switch (pos % 5) {
                        case 0:
                            key = 72;
                            break;
                        case 1:
                            key = 82;
                            break;
                        case 2:
                            key = 77;
                            break;
                        case 3:
                            key = 119;
                            break;
                        default:
                            key = 107;
                            break;
                    }
                    work[at] = (char) (c ^ key);
                    pos++;
                    // end is nonzero whenever a char exists, so each pass changes exactly one char
                    // and then returns to the completion check.
                    if (end != 0) {
                        break;
                    }
                    work = buffer;
                    at = end;
                }
                state = 1;
                continue;
            }
            if (end <= pos) {
                // Interned, so the pattern is the string pool's shared instance.
                logFormat = new String(buffer).intern();
                break;
            }
            state = 0;
        }
    }

    ChecksumLogTask(ChecksumMismatchTask checksumMismatchTask) {
        this.checksumMismatchTask = checksumMismatchTask;
    }

    @Override
    public void run() {
        // The process name is looked up once and used for both the log line and the event, so the
        // two report the same process.
        String currentProcessName = ThreadUtil.getCurrentProcessName(this.checksumMismatchTask.serviceMessenger.context);
        ApptimizeLogger.warning(ServiceMessenger.TAG, String.format(logFormat, this.checksumMismatchTask.name, currentProcessName, this.checksumMismatchTask.msgChecksum, this.checksumMismatchTask.myChecksum));
        // The event is built from this task and the process name, and the recorder files it under
        // CHECKSUM_MISMATCH.
        this.checksumMismatchTask.serviceMessenger.recorder.recordEvent(EventType.CHECKSUM_MISMATCH, new ChecksumEvent(this, currentProcessName));
    }
}
