package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state kept for one variant this device takes part in: which variant it is
 * (descriptor) and the values tracked for it since (handler).
 */
class StateRecord {
    private static final String[] keys = {"", "", "", ""};

    final Descriptor descriptor;
    final Handler handler;
    private volatile boolean removed;

    StateRecord(long key, String name) {
        this.descriptor = new Descriptor(key, name);
        this.handler = new Handler();
    }

    void markRemoved() {
        removed = true;
    }

    boolean isRemoved() {
        return removed;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StateRecord && ((StateRecord) other).descriptor.key == descriptor.key
                && ((StateRecord) other).handler.values.equals(handler.values);
    }

    @Override
    public int hashCode() {
        return (int) descriptor.key;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(keys[0], descriptor.key);
        json.put(keys[1], descriptor.name);
        json.put(keys[2], new JSONObject(handler.values));
        json.put(keys[3], removed);
        return json;
    }

    static StateRecord fromJson(JSONObject json) throws JSONException {
        StateRecord record = new StateRecord(json.getLong(keys[0]), json.optString(keys[1], null));
        JSONObject values = json.optJSONObject(keys[2]);
        if (values != null) {
            for (Iterator<String> it = values.keys(); it.hasNext(); ) {
                String id = it.next();
                record.handler.setValue(id, values.getDouble(id));
            }
        }
        record.removed = json.optBoolean(keys[3], false);
        return record;
    }

    static class Descriptor {
        final long key;
        final String name;

        Descriptor(long key, String name) {
            this.key = key;
            this.name = name;
        }

        Long getKey() {
            return key;
        }

        String getName() {
            return name;
        }
    }

    // Sums (addValue) or sets (setValue) the values tracked under an id.
    static class Handler {
        final Map<String, Double> values = new HashMap<>();

        synchronized void addValue(String id, double value) {
            Double old = values.get(id);
            values.put(id, old == null ? value : old + value);
        }

        synchronized void setValue(String id, double value) {
            values.put(id, value);
        }
    }
}
