package com.apptimize;

/**
 * Parses a value from its text form.
 */
public interface Parser<T> {
    T parse(String text);
}
