package com.apptimize;

/**
 * Flow flag read by converter loops; it stays at its default.
 */
final class Validator {
    static int debugFlag;

    private Validator() {
    }
}
