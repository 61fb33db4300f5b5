/*
 * Single-method source of an EventStore, obtained by calling provide.
 */
package com.apptimize;

public interface Provider {
    EventStore provide();
}
