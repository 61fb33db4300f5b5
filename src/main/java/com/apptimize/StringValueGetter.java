/*
 * Reads a string value by passing a StringValueTask to the core executor's runSync.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringValueGetter extends NamedValueProvider<String> {
    @Override
    public String get() {
        // Starts as null, so null is returned if the task stores nothing.
        AtomicReference<String> value = new AtomicReference<String>(null);
        Apptimize.core.getExecutor().runSync(new StringValueTask(this, value));
        return value.get();
    }
}
