package com.apptimize;

/**
 * Static switches of the SDK's runtime checks.
 */
class Settings {
    static int packageInfoFailureCountdown;
    static boolean serializationChecksEnabled;
    static boolean useSdkDirectory;
}
