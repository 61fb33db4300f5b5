package com.apptimize;

import java.util.HashMap;

/**
 * What is recorded for a logged message: the message and its encrypted detail.
 */
class LogEntry extends HashMap<String, Object> {
    final EventRecorder owner;

    LogEntry(EventRecorder owner, String message, String encrypted) {
        super();
        this.owner = owner;

        put("message", message);
        put("detail", encrypted);
    }
}
