/*
 * Resolves files under the app's private files directory and opens timestamped storage on the
 * process sync executor, relaxing StrictMode disk checks around each access and restoring the
 * prior thread policy afterwards.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class StorageUtil {
    public static final String TAG = StorageUtil.class.getSimpleName();

    public static File getFilesDirSafe(Context context) {
        // allowThreadDiskReads returns the policy in force, which the finally block reinstates
        // even if getFilesDir throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            return context.getFilesDir();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public static File getFile(Context context, String name) {
        return new File(getFilesDirSafe(context), name);
    }

    public static TimestampedValue createStorage(Context context, LifecycleManager lifecycleManager, String name) {
        return createStorageWithMode(context, lifecycleManager, name, false);
    }

    public static TimestampedValue createStorageForWrite(Context context, LifecycleManager lifecycleManager, String name) {
        return createStorageWithMode(context, lifecycleManager, name, true);
    }

    /**
     * StorageOpenTask hands its result back through the AtomicReference; this returns whatever was
     * stored by the time execute returns, or null if nothing was.
     */
    private static TimestampedValue createStorageWithMode(Context context, LifecycleManager lifecycleManager, String name, boolean write) {
        AtomicReference result = new AtomicReference(null);
        // Disk writes are allowed in both read and write modes, and under StrictMode this also
        // permits reads, for the whole open.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            lifecycleManager.getProcessSync().execute(new StorageOpenTask(context, name, result, write));
            return (TimestampedValue) result.get();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
