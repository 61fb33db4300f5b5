package com.apptimize;

/**
 * The time the results pipeline evaluates conditions at.
 */
class TimeProvider {
    long now() {
        return System.currentTimeMillis();
    }
}
