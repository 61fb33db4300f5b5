package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class StorageUtil {
    public static final String TAG = StorageUtil.class.getSimpleName();

    public static File getFilesDirSafe(Context context) {
        StrictMode.ThreadPolicy allowThreadDiskReads = StrictMode.allowThreadDiskReads();
        try {
            return context.getFilesDir();
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskReads);
        }
    }

    public static File getFile(Context context, String str) {
        return new File(getFilesDirSafe(context), str);
    }

    public static TimestampedValue createStorage(Context context, LifecycleManager configHolder, String str) {
        return createStorageWithMode(context, configHolder, str, false);
    }

    public static TimestampedValue createStorageForWrite(Context context, LifecycleManager configHolder, String str) {
        return createStorageWithMode(context, configHolder, str, true);
    }

    private static TimestampedValue createStorageWithMode(Context context, LifecycleManager configHolder, String str, boolean z) {
        AtomicReference atomicReference = new AtomicReference(null);
        StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            configHolder.getSettings().execute(new StorageOpenTask(context, str, atomicReference, z));
            return (TimestampedValue) atomicReference.get();
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }
}
