package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads one of the SDK's files into a TimestampedValue (its contents and the time it was written).
 * A file opened for reading only is removed once read; one opened for writing stays.
 */
class StorageOpenTask extends BaseRunnable {
    private final Context context;
    private final String name;
    private final AtomicReference<TimestampedValue> result;
    private final boolean write;

    StorageOpenTask(Context context, String name, AtomicReference<TimestampedValue> result, boolean write) {
        this.context = context;
        this.name = name;
        this.result = result;
        this.write = write;
    }

    @Override
    public void run() {
        File file = StorageUtil.getFile(context, name);
        if (!file.exists()) {
            return;
        }
        try {
            String value = new String(StreamUtil.readAll(new FileInputStream(file)), StandardCharsets.UTF_8);
            result.set(new TimestampedValue(new Date(file.lastModified()), value));
        } catch (IOException e) {
            ApptimizeLogger.warning(StorageUtil.TAG, name, e);
        }
        if (!write) {
            file.delete();
        }
    }
}
