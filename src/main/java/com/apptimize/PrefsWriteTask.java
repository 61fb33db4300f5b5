/*
 * Applies a ModifierEditor supplied by the caller to the store's shared preferences and commits
 * the edit, with disk writes allowed while it runs.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class PrefsWriteTask extends BaseRunnable {
    final Context appContext;
    final ModifierEditor modifier;
    final PreferenceStore preferenceStore;

    PrefsWriteTask(PreferenceStore preferenceStore, Context context, ModifierEditor modifierEditor) {
        this.preferenceStore = preferenceStore;
        this.appContext = context;
        this.modifier = modifierEditor;
    }

    @Override
    public void run() {
        // The preferences are fetched before the StrictMode policy is relaxed, so only the edit
        // and commit run under the looser policy.
        SharedPreferences preferences = this.preferenceStore.getPreferences(this.appContext);
        StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences.Editor edit = preferences.edit();
            // The modifier gets both the current preferences and the editor, so it can read old
            // values while it stages changes.
            this.modifier.modify(preferences, edit);
            // commit writes synchronously, which is why disk writes are permitted around it; the
            // policy is restored in finally even if modify or commit throws.
            edit.commit();
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }
}
