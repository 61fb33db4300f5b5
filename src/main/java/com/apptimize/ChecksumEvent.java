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

        put("class", owner.this$0.val$name);
        put("process", processName);
        put("expected", owner.this$0.val$msgChecksum);
        put("actual", owner.this$0.val$myChecksum);
    }
}
