package com.apptimize;

/**
 * Which event database a process uses.
 */
enum Environment {
    PRIMARY,
    SECONDARY
}
