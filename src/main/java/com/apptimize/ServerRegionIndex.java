/*
 * Maps server region ordinals to small codes, DEFAULT to 1 and EUCS to 2, for use as a switch
 * lookup; unmatched entries stay 0.
 */
package com.apptimize;

class ServerRegionIndex {
    static final int[] regionOrdinals = new int[ApptimizeOptions.ServerRegion.values().length];

    static {
        // If a constant is absent from the enum at run time, the NoSuchFieldError is caught and
        // that entry stays 0.
        try { regionOrdinals[ApptimizeOptions.ServerRegion.DEFAULT.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { regionOrdinals[ApptimizeOptions.ServerRegion.EUCS.ordinal()]    = 2; } catch (NoSuchFieldError e) {}
    }
}
