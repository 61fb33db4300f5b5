package com.apptimize;

/**
 * How an event reaches storage: kept in the buffer until its next flush, or stored at once.
 */
enum DeliveryMode {
    BUFFERED,
    STORED
}
