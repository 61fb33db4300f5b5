package com.apptimize;

import android.app.Activity;

/**
 * Work that needs the current Activity; run on the UI thread once that Activity is current.
 */
public interface ActivityTask {
    void run(Activity activity);
}
