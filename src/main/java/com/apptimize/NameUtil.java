package com.apptimize;

/**
 * Names of the SDK's handle classes.
 */
final class NameUtil {
    private NameUtil() {
    }

    static String keyFor(Class<?> cls) {
        return cls.getName();
    }

    // The name a handle class has in this SDK's core: its key.
    static String nameFor(LifecycleManager manager, Class<?> cls) {
        return keyFor(cls);
    }
}
