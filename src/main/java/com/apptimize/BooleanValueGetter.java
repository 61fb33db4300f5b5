/*
 * Reads a named flag by passing a BooleanValueTask, with the name and options, to the core
 * executor's runSync and returning the flag the task set.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class BooleanValueGetter extends NamedValueProvider<Boolean> {
    BooleanValueGetter(String name, ApptimizeOptions options) {
        this.name = name;
        this.options = options;
    }

    final String name;
    final ApptimizeOptions options;

    @Override
    public Boolean get() {
        // The result stays false unless the task sets the flag.
        AtomicBoolean value = new AtomicBoolean(false);
        Apptimize.core.getExecutor().runSync(new BooleanValueTask(this, value));
        return value.get();
    }
}
