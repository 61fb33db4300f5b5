package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * A pre-filter that hashes the bytes given for the device (see ExperimentConfig.hashBucket).
 */
public class BytesFilter extends BaseAttribute {
    // The type key and tag; the SDK's strings are hidden and stay blank.
    private static final String KEY = "";
    static final String TYPE = "";

    @Override
    @SneakyThrows
    public JSONObject toJson() {
        return new JSONObject().put(KEY, TYPE);
    }
}
