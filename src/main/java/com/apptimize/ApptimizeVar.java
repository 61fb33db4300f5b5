package com.apptimize;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A dynamic variable: a named value experiments can set, with the default the
 * app gives it for when none does.
 */
public final class ApptimizeVar<T> {
    // The declared variables by name; the first declaration of a name is kept.
    static final ConcurrentMap<String, ApptimizeVar> declared = new ConcurrentHashMap<>();

    final String name;
    final T defaultValue;

    private ApptimizeVar(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /** Declares the variable; declaring a name again gives the variable first declared under it. */
    @SuppressWarnings("unchecked")
    public static <T> ApptimizeVar<T> create(String name, T defaultValue) {
        if (name == null || name.isEmpty()) {
            ApptimizeLogger.errorForced(Apptimize.TAG, ApptimizeVar.class.getSimpleName());
            return new ApptimizeVar<T>(name, defaultValue);
        }
        return (ApptimizeVar<T>) new VariableGetter(new ApptimizeVar<T>(name, defaultValue)).get();
    }

    /** The value experiments give this device, or the default. */
    @SuppressWarnings("unchecked")
    public T value() {
        if (name == null || name.isEmpty()) {
            return defaultValue;
        }
        return (T) new ObjectValueGetter(defaultValue, this, Apptimize.options()).get();
    }
}
