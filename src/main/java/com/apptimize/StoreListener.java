package com.apptimize;

/**
 * Told when the Store's state changed.
 */
public interface StoreListener {
    void onChanged();
}
