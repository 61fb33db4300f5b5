package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class BooleanPrefReadTask extends BaseRunnable {
    final Context val$appContext;
    final boolean val$defValue;
    final String val$key;
    final AtomicReference val$value;
    final PreferenceStore this$0;

    BooleanPrefReadTask(PreferenceStore preferenceStore, AtomicReference atomicReference, Context context, String key, boolean defValue) {
        this.this$0 = preferenceStore;
        this.val$value = atomicReference;
        this.val$appContext = context;
        this.val$key = key;
        this.val$defValue = defValue;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy allowThreadDiskReads = StrictMode.allowThreadDiskReads();
        try {
            this.val$value.set(Boolean.valueOf(this.this$0.getPreferences(this.val$appContext).getBoolean(this.val$key, this.val$defValue)));
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskReads);
        }
    }
}
