package com.apptimize;

/**
 * Names objects for the log: the class and the identity of the instance.
 */
final class ObjectNames {
    private ObjectNames() {
    }

    static String nameOf(Object object) {
        return object.getClass().getSimpleName() + '@' + Integer.toHexString(System.identityHashCode(object));
    }
}
