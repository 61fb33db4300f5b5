package com.apptimize;

/**
 * The kinds of event the EventProcessor queues.
 */
public enum QueuedEventType {
    a, b, c, e, f, g
}
