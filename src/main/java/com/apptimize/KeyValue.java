package com.apptimize;

/**
 * Encapsulates a key-value pair.
 */
public class KeyValue {
    public final String key;
    public final String value;

    /**
     * Creates a new KeyValue instance.
     * @param key key as a String value.
     * @param value value as a String.
     */
    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
