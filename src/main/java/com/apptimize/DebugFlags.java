package com.apptimize;

/**
 * Debug switches; all off in a normal build.
 */
public final class DebugFlags {
    public static boolean debugEnabled;
    public static boolean enabled;
    public static boolean verbose;
    public static boolean threadChecksEnabled;
    public static boolean logViewStrings;
    public static boolean verifyHookCallers;

    private DebugFlags() {
    }
}
