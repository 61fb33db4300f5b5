package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The downloaded configuration as the SDK keeps it: its JSON, the key it is
 * kept under and the snapshot that stands in while no JSON is there.
 */
class ConfigSnapshot {
    private static final String[] keys = {"", ""};

    final String key;
    final JSONObject data;
    final ConfigSnapshot defaults;

    ConfigSnapshot(String key, JSONObject data, ConfigSnapshot defaults) {
        this.key = key;
        this.data = data;
        this.defaults = defaults;
    }

    static ConfigSnapshot empty() {
        return new ConfigSnapshot(null, null, null);
    }

    // The snapshot in force before any configuration arrives: no experiments.
    static ConfigSnapshot defaults() {
        return new ConfigSnapshot(null, new JSONObject(), null);
    }

    JSONObject getData() {
        if (data == null && defaults != null) {
            return defaults.getData();
        }
        return data;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(keys[0], key);
        json.put(keys[1], getData());
        return json;
    }
}
