package com.apptimize;

import android.app.Activity;

/**
 * Each time the app comes to the foreground: asks the dashboard again for the pairing, then tells the live link
 * (off the main thread, after the pairing task) whether it may upload.
 */
class PairingCallback implements ActivityCallbacks, Runnable {
    final ApptimizeManager manager;

    PairingCallback(ApptimizeManager manager, Object unused) {
        this.manager = manager;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        pair();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        pair();
    }

    private void pair() {
        manager.retryPairing();
        SharedExecutors.scheduler.execute(this);
    }

    @Override
    public void run() {
        manager.waitForPairing();
        manager.notifyListener();
    }
}
