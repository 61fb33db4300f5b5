package com.apptimize;

/**
 * Which keys of the configuration a listing takes.
 */
enum KeyScope {
    ALL;

    static KeyScope all() {
        return ALL;
    }
}
