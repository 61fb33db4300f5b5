package com.apptimize;

import java.util.Properties;

/**
 * Pairing settings the app may override through the Properties it hands to the start.
 */
final class PropertyOverrides {
    static final String DEVICE_PAIRING = "com.apptimize.devicePairing";
    static final String PAIRING_BYPASS = "com.apptimize.pairingBypass";

    private PropertyOverrides() {
    }

    // The device-pairing switch when the properties set it, else null (the option decides).
    static Boolean getDevicePairingOverride(Properties properties) {
        String value = (properties == null) ? null : properties.getProperty(DEVICE_PAIRING);
        return (value == null) ? null : Boolean.valueOf(value);
    }

    // True when the properties say to treat the device as paired without asking the dashboard.
    static boolean isPairingBypassed(Properties properties) {
        return properties != null && Boolean.parseBoolean(properties.getProperty(PAIRING_BYPASS));
    }
}
