package com.apptimize;

/**
 * Told when ConfigHolder's configuration changes.
 */
interface ConfigListener {
    void onConfigChanged();
}
