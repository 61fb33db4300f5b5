package com.apptimize;

import java.util.HashMap;

/**
 * What is recorded when another process reports a checksum that differs from this one's.
 */
class ChecksumEvent extends HashMap<String, Object> {
    final ChecksumLogTask owner;

    ChecksumEvent(ChecksumLogTask owner, String processName) {
        super();
        this.owner = owner;

        put("class", owner.checksumMismatchTask.name);
        put("process", processName);
        put("expected", owner.checksumMismatchTask.msgChecksum);
        put("actual", owner.checksumMismatchTask.myChecksum);
    }
}
