package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a downloaded configuration into the snapshot the SDK keeps.
 */
final class ConfigParser {
    private ConfigParser() {
    }

    // The snapshot holds its own copy, so later changes to the given object do not reach it.
    static ConfigSnapshot parse(JSONObject config) {
        if (config == null) {
            return ConfigSnapshot.empty();
        }
        try {
            return new ConfigSnapshot(null, new JSONObject(config.toString()), null);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
