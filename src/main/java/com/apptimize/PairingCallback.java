package com.apptimize;

import android.app.Activity;

/**
 * Each time the app comes to the foreground: asks the dashboard again for the pairing, then tells the live link
 * (off the main thread, after the pairing task) whether it may upload.
 */
class PairingCallback implements ActivityCallbacks, Runnable {
    final ApptimizeManager this$0;

    PairingCallback(ApptimizeManager manager, Object unused) {
        this.this$0 = manager;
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
        this$0.retryPairing();
        SharedExecutors.scheduler.execute(this);
    }

    @Override
    public void run() {
        this$0.waitForPairing();
        this$0.notifyListener();
    }
}
