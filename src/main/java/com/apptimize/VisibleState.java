/*
 * Two visibility values: VISIBLE or HIDDEN.
 */
package com.apptimize;

public enum VisibleState {
    VISIBLE, HIDDEN
}
