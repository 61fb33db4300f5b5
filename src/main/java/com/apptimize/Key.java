package com.apptimize;

/**
 * The dashboard's address the live link uses when the options name no other (a hidden string, blank here).
 */
final class Key {
    private static final String defaultUrl = "";

    private Key() {
    }

    static String getDefaultUrl() {
        return defaultUrl;
    }
}
