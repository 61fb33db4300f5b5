package com.apptimize;

/**
 * Flow level read by loops; it stays at its default.
 */
final class ControlFlags {
    static int level;
    static int mode;

    private ControlFlags() {
    }
}
