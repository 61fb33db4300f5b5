/*
 * Reads a variable's value by passing an ObjectValueTask with the default, the ApptimizeVar and
 * the options to the core executor's runSync, falling back to the default.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ObjectValueGetter extends NamedValueProvider {
    ObjectValueGetter(Object defaultValue, ApptimizeVar apptimizeVar, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.apptimizeVar = apptimizeVar;
        this.options = options;
    }

    final Object defaultValue;
    final ApptimizeVar apptimizeVar;
    final ApptimizeOptions options;

    @Override
    public Object get() {
        // Seeded with defaultValue, so the default comes back unless the task replaces it.
        AtomicReference<Object> value = new AtomicReference<Object>(defaultValue);
        Apptimize.core.getExecutor().runSync(new ObjectValueTask(this, value));
        return value.get();
    }
}
