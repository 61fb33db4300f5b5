/*
 * Reads and writes the SDK's own SharedPreferences file. Each read runs a read task through
 * SafeRunner that fills an AtomicReference preset to the default, so the default is returned
 * whenever the task does not set it. Each write goes through runTask, which runs a PrefsWriteTask
 * with a ModifierEditor on the caller's thread under this object's lock, so writes never overlap.
 * Dates are kept as strings of epoch milliseconds.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's preferences in the app's SharedPreferences; reads and commits are allowed on any thread.
 */
class PreferenceStore {
    private static final String TAG = PreferenceStore.class.getSimpleName();
    private static final PreferenceStore instance = new PreferenceStore();
    private static LifecycleManager lifecycleManager;

    static PreferenceStore getInstance() {
        return instance;
    }

    static void setLifecycleManager(LifecycleManager lifecycleManager) {
        PreferenceStore.lifecycleManager = lifecycleManager;
    }

    SharedPreferences getPreferences(Context context) {
        // The application context and a fixed name give one file, whichever Context the caller
        // holds.
        return context.getApplicationContext().getSharedPreferences(PreferenceStore.class.getName(), Context.MODE_PRIVATE);
    }

    synchronized void runTask(Context context, ModifierEditor modifier) {
        // Runs at once on the calling thread, not on an executor.
        new PrefsWriteTask(this, context, modifier).run();
    }

    boolean getBoolean(Context context, String key, boolean defValue) {
        AtomicReference<Boolean> value = new AtomicReference<>(defValue);
        SafeRunner.run(TAG, new BooleanPrefReadTask(this, value, context, key, defValue));
        return value.get();
    }

    String getString(Context context, String key, String defValue) {
        AtomicReference<String> value = new AtomicReference<>(defValue);
        SafeRunner.run(TAG, new StringPrefReadTask(this, value, context, key, defValue));
        return value.get();
    }

    Date getDate(Context context, String key, Date defValue) {
        String millis = getString(context, key, null);
        try {
            // A stored "5000" becomes Long 5000 and then a Date five seconds after the epoch. A
            // missing key gives defValue, and text that is not a number throws
            // NumberFormatException and also gives defValue.
            return (millis == null) ? defValue : ThreadUtil.toDate(Long.valueOf(millis));
        } catch (NumberFormatException e) {
            // What is kept under the key is no date of ours.
            return defValue;
        }
    }

    void putBoolean(Context context, final String key, final boolean value) {
        runTask(context, new ModifierEditor() {
            @Override
            public void modify(SharedPreferences preferences, SharedPreferences.Editor editor) {
                editor.putBoolean(key, value);
            }
        });
    }

    void putString(Context context, final String key, final String value) {
        runTask(context, new ModifierEditor() {
            @Override
            public void modify(SharedPreferences preferences, SharedPreferences.Editor editor) {
                editor.putString(key, value);
            }
        });
    }

    void putDate(Context context, String key, Date value) {
        // A null date becomes a null string, and getDate treats a null string as no date and
        // returns its default.
        putString(context, key, (value == null) ? null : Long.toString(value.getTime()));
    }
}
