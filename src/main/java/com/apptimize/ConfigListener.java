package com.apptimize;

/**
 * Told when ExperimentConfig2's configuration changes.
 */
interface ConfigListener {
    void onConfigChanged();
}
