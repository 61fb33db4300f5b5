package com.apptimize;

/**
 * Flow counter read by ViewBindingFactory; it stays at its default.
 */
final class FlowGuard {
    static int state;

    private FlowGuard() {
    }
}
