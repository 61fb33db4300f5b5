package com.apptimize;

import android.content.SharedPreferences;

/**
 * One change to the SDK's preferences, made under PreferenceStore's lock and committed after it returns.
 */
interface ModifierEditor {
    void modify(SharedPreferences preferences, SharedPreferences.Editor editor);
}
