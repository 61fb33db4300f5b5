package com.apptimize;

/**
 * The SDK's state for this app: the number it is kept under, and for the states
 * that are rolled out, the fraction of apps that get it.
 */
enum SdkState {
    NONE(0, 0),
    ENABLED(1, 1),
    RUNNING(2, 1),
    SUSPENDED(3, 0),
    DISABLED(4, 0),
    EXCLUDED(5, 0);

    private final int value;
    private final double fraction;

    SdkState(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    int getValue() {
        return value;
    }

    double getFraction() {
        return fraction;
    }

    // The state StateManager decided on.
    static SdkState current() {
        for (SdkState state : values()) {
            if (state.value == StateManager.getStateValue()) {
                return state;
            }
        }
        return NONE;
    }
}
