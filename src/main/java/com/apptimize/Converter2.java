package com.apptimize;

/**
 * Reads and writes one property of a target, for properties that have no plain getter and setter.
 */
public interface Converter2<V, T> {
    V get(T target);

    void set(T target, V value);
}
