package com.apptimize;

/**
 * Echoes the SDK's log lines to the process console once a live session starts it.
 */
final class ConsoleLogger {
    private static volatile boolean started;
    private static HandlerRegistry clock;

    private ConsoleLogger() {
    }

    static void setClock(HandlerRegistry clock) {
        ConsoleLogger.clock = clock;
    }

    static void start() {
        started = true;
    }

    static void log(String level, String tag, String message, Throwable throwable) {
        if (!started) {
            return;
        }
        System.out.println(level + ' ' + tag + ' ' + message);
        if (throwable != null) {
            throwable.printStackTrace(System.out);
        }
    }
}
