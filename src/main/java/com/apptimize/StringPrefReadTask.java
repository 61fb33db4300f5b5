package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class StringPrefReadTask extends BaseRunnable {
    final Context val$appContext;
    final String val$defValue;
    final String val$key;
    final AtomicReference val$value;
    final PreferenceStore this$0;

    StringPrefReadTask(PreferenceStore preferenceStore, AtomicReference atomicReference, Context context, String key, String defValue) {
        this.this$0 = preferenceStore;
        this.val$value = atomicReference;
        this.val$appContext = context;
        this.val$key = key;
        this.val$defValue = defValue;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            this.val$value.set(this.this$0.getPreferences(this.val$appContext).getString(this.val$key, this.val$defValue));
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }
}
