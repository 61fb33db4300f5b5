/*
 * Reads one string from the store's shared preferences for a context and hands it back through an
 * atomic reference; getString returns defValue when the key is absent.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class StringPrefReadTask extends BaseRunnable {
    final Context appContext;
    final String defValue;
    final String key;
    final AtomicReference returnValue;
    final PreferenceStore preferenceStore;

    StringPrefReadTask(PreferenceStore preferenceStore, AtomicReference value, Context context, String key, String defValue) {
        this.preferenceStore = preferenceStore;
        this.returnValue = value;
        this.appContext = context;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // StrictMode is relaxed for this thread during the read, and the earlier policy is saved
        // so it can be put back.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            this.returnValue.set(this.preferenceStore.getPreferences(this.appContext).getString(this.key, this.defValue));
        } finally {
            // Restored in finally, so the thread's policy comes back even when the read throws.
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
