/*
 * Fills a table once that maps each ApptimizeOnType ordinal to a number from 1 to 4; any constant
 * not listed keeps 0.
 */
package com.apptimize;

class OnTypeOrdinalMap {

    static final int[] ordinals = new int[ApptimizeOnType.values().length];

    static {
        // Each assignment has its own try, so a constant missing at runtime raises
        // NoSuchFieldError only for its own entry and leaves the others filled.
        try {
            ordinals[ApptimizeOnType.IMMEDIATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[ApptimizeOnType.DOWNLOAD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[ApptimizeOnType.DEPLOY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[ApptimizeOnType.DEFERRED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
