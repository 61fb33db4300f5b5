/*
 * A StateCheck whose running state follows whether ApptimizeCore has bootstrapped, and whose ready
 * state is the flag fixed at construction.
 */
package com.apptimize;

final class DeveloperModeDetector implements StateCheck {
    final boolean mightBeDeveloperMode;

    DeveloperModeDetector(boolean mightBeDeveloperMode) {
        this.mightBeDeveloperMode = mightBeDeveloperMode;
    }

    @Override // com.apptimize.StateCheck
    public boolean isRunning() {
        return ApptimizeCore.isBootstrapped();
    }

    @Override // com.apptimize.StateCheck
    public boolean isReady() {
        return this.mightBeDeveloperMode;
    }
}
