package com.apptimize;

/**
 * The category of a named event; buffered events are filtered by it.
 */
public enum EventCategory {
    METHOD_CALL;

    public String getKey() {
        return name();
    }
}
