package com.apptimize;

/**
 * Flow counters and switches read across the SDK; they stay at their defaults.
 */
final class Config {
    static int counter;
    static int debugFlag;
    static int debugCount;
    static int flowFlag;
    static int depth;
    static boolean pulseEnabled;
    // A state that overrides the SDK state StateManager works out; NONE leaves it to StateManager.
    static SdkState stateOverride = SdkState.NONE;

    private Config() {
    }
}
