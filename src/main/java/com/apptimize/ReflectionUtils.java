package com.apptimize;

/**
 * Names the setters that bindings hook.
 */
final class ReflectionUtils {
    private ReflectionUtils() {
    }

    static <V> MethodRef<V> findMethod(Class<V> type, Class<?> argType, String name) {
        return new MethodRef<V>(type, name, argType);
    }
}
