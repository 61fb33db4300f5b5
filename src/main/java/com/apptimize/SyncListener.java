package com.apptimize;

/**
 * Told when the process holding the state grants this process the active role or takes it back.
 */
interface SyncListener {
    void onStarted();

    void onStopped();
}
