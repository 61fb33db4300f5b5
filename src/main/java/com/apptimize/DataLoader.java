package com.apptimize;

/**
 * A value the SDK persists under a tag and reads back at the next start.
 */
abstract class DataLoader<T> {
    public abstract String getTag();

    public abstract T getData();

    public abstract void setConfig(T config);
}
