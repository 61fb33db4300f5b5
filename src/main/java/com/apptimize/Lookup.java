package com.apptimize;

/**
 * Named values a lookup condition asks about.
 */
public interface Lookup {
    Object get(String key);

    boolean contains(String key);
}
