package com.apptimize;

/**
 * The state of a dashboard preview on the device.
 */
enum Status {
    OPEN, CLOSED
}
