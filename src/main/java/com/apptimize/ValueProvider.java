package com.apptimize;

/**
 * Gives a value when asked.
 */
public interface ValueProvider<E> {
    E get();
}
