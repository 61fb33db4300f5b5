/*
 * Looks up a value by its name.
 */
package com.apptimize;

public interface ValueLookup {
    Object getValue(String name);
}
