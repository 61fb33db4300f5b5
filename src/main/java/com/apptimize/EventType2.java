package com.apptimize;

/**
 * The kinds of event the EventProcessor queues.
 */
public enum EventType2 {
    a, b, c, e, f, g
}
