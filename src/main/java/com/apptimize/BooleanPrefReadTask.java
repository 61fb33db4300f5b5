/*
 * Reads one boolean from the shared preferences that the preference store supplies for a context,
 * and hands it back through an atomic reference so the value can cross threads.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class BooleanPrefReadTask extends BaseRunnable {
    final Context appContext;
    final boolean defValue;
    final String key;
    final AtomicReference returnValue;
    final PreferenceStore preferenceStore;

    BooleanPrefReadTask(PreferenceStore preferenceStore, AtomicReference atomicReference, Context context, String key, boolean defValue) {
        this.preferenceStore = preferenceStore;
        this.returnValue = atomicReference;
        this.appContext = context;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // Relaxes the StrictMode disk-read rule for this thread while the preference file is read,
        // and keeps the earlier policy so it can be restored.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            this.returnValue.set(this.preferenceStore.getPreferences(this.appContext).getBoolean(this.key, this.defValue));
        } finally {
            // Restored in finally, so the thread's StrictMode policy comes back even if the read
            // throws.
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
