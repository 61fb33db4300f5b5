package com.apptimize;

/**
 * The name and the current value of a dynamic variable.
 */
final class VariableUtils {
    private VariableUtils() {
    }

    static String getKey(ApptimizeVar var) {
        return var.name;
    }

    static Object getValue(ApptimizeVar var) {
        return var.value();
    }
}
