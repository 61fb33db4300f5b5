/*
 * Wraps another ActivityCallbacks and forwards session-end, resume and start events only while the
 * gate is null or disabled. After forwarding, it checks the gate again. If the gate is now
 * enabled, it calls Apptimize.onKillSwitch, and later events are dropped while the gate stays
 * enabled.
 */
package com.apptimize;

import android.app.Activity;

class LifecycleDelegate implements ActivityCallbacks {
    private final StopCheck gate;
    private final ActivityCallbacks delegate;

    public LifecycleDelegate(final StopCheck gate, final ActivityCallbacks delegate) {
        super();
        this.gate = gate;
        this.delegate = delegate;
    }

    @Override
    public void onSessionEnd() {
        if (gate == null || !gate.getEnabled()) {
            delegate.onSessionEnd();
            // The gate is checked again here because it can change during the delegate call. A
            // gate that was already enabled never reaches this line.
            if (gate != null && gate.getEnabled()) {
                Apptimize.onKillSwitch();
            }
        }
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        if (gate == null || !gate.getEnabled()) {
            delegate.onActivityResumed(activity);
            if (gate != null && gate.getEnabled()) {
                Apptimize.onKillSwitch();
            }
        }
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        if (gate == null || !gate.getEnabled()) {
            delegate.onActivityStarted(activity);
            if (gate != null && gate.getEnabled()) {
                Apptimize.onKillSwitch();
            }
        }
    }
}
