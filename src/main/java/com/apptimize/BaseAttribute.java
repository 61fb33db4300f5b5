package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * A pre-filter of an experiment configuration, hashed into the device's bucket.
 */
public abstract class BaseAttribute {
    // The type and value keys; the SDK's keys are hidden strings and stay blank.
    private static final String[] KEYS = {"", ""};

    @SneakyThrows
    public static BaseAttribute fromJson(JSONObject json) {
        if (BytesFilter.TYPE.equals(json.getString(KEYS[0]))) {
            return new BytesFilter();
        }
        return new StringAttribute(json.getString(KEYS[1]));
    }

    public abstract JSONObject toJson();
}
