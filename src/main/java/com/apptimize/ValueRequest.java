package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the running SDK's current value: its current results as JSON ("" before the start).
 */
public class ValueRequest {
    public String get() {
        AtomicReference<String> value = new AtomicReference<>("");
        Apptimize.core.getExecutor().runSync(new StringResultTask(this, value));
        return value.get();
    }
}
