package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class PrefsWriteTask extends BaseRunnable {
    final Context val$appContext;
    final ModifierEditor val$modifier;
    final PreferenceStore this$0;

    PrefsWriteTask(PreferenceStore preferenceStore, Context context, ModifierEditor modifierEditor) {
        this.this$0 = preferenceStore;
        this.val$appContext = context;
        this.val$modifier = modifierEditor;
    }

    @Override
    public void run() {
        SharedPreferences preferences = this.this$0.getPreferences(this.val$appContext);
        StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences.Editor edit = preferences.edit();
            this.val$modifier.modify(preferences, edit);
            edit.commit();
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }
}
