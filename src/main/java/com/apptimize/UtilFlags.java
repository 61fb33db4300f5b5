package com.apptimize;

/**
 * Flow flag read by Utils' loops; it stays at its default.
 */
final class UtilFlags {
    static boolean enabled;

    private UtilFlags() {
    }
}
