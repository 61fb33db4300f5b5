package com.apptimize;

/**
 * Switches read across the SDK.
 */
final class Config {
    static boolean pulseEnabled;
    // A state that overrides the SDK state StateManager works out; NONE leaves it to StateManager.
    static SdkState stateOverride = SdkState.NONE;

    private Config() {
    }
}
