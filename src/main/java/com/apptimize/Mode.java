/*
 * Three modes; their declaration order fixes each constant's ordinal and the order of values().
 */
package com.apptimize;

public enum Mode {
    ACTIVE, NONE, PASSIVE
}
