package com.apptimize;

/**
 * How the SDK's enable state is rolled out to this app: whether the rollout
 * fractions are skipped, and whether the SDK is enabled where nothing else decides.
 */
class RolloutFeature {
    static final RolloutFeature DEFAULT = new RolloutFeature(false, true);

    private final boolean skipsRollout;
    private final boolean prefersEnabled;

    RolloutFeature(boolean skipsRollout, boolean prefersEnabled) {
        this.skipsRollout = skipsRollout;
        this.prefersEnabled = prefersEnabled;
    }

    boolean skipsRollout() {
        return skipsRollout;
    }

    boolean prefersEnabled() {
        return prefersEnabled;
    }
}
