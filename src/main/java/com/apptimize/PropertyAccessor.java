package com.apptimize;

/**
 * Reads and writes one property of a target, for properties that have no plain getter and setter.
 */
public interface PropertyAccessor<V, T> {
    V get(T target);

    void set(T target, V value);
}
