/*
 * Public enum of four values that carries no fields or behavior.
 */
package com.apptimize;

public enum ApptimizeOnType {
    IMMEDIATE, DOWNLOAD, DEPLOY, DEFERRED
}
