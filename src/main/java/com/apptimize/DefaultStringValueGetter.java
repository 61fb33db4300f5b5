/*
 * Reads a string variable by passing a DefaultStringValueTask with its name, default and options
 * to the core executor's runSync, falling back to the given default.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DefaultStringValueGetter extends NamedValueProvider<String> {
    DefaultStringValueGetter(String defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    final String defaultValue;
    final String varName;
    final ApptimizeOptions options;

    @Override
    public String get() {
        // Seeded with defaultValue, so the default comes back unless the task replaces it.
        AtomicReference<String> value = new AtomicReference<String>(defaultValue);
        Apptimize.core.getExecutor().runSync(new DefaultStringValueTask(this, value));
        return value.get();
    }
}
