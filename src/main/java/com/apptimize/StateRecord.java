package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state kept for one variant this device takes part in: which variant it is
 * (descriptor) and the values tracked for it since (trackedValues).
 */
class StateRecord {
    private static final String[] keys = {"", "", "", ""};

    final Descriptor descriptor;
    final TrackedValues trackedValues;
    private volatile boolean removed;

    StateRecord(long key, String name) {
        this.descriptor = new Descriptor(key, name);
        this.trackedValues = new TrackedValues();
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
                && ((StateRecord) other).trackedValues.values.equals(trackedValues.values);
    }

    @Override
    public int hashCode() {
        return (int) descriptor.key;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(keys[0], descriptor.key);
        json.put(keys[1], descriptor.name);
        json.put(keys[2], new JSONObject(trackedValues.values));
        json.put(keys[3], removed);
        return json;
    }

    static StateRecord fromJson(JSONObject json) throws JSONException {
        StateRecord record = new StateRecord(json.getLong(keys[0]), json.optString(keys[1], null));
        JSONObject values = json.optJSONObject(keys[2]);
        if (values != null) {
            for (Iterator<String> it = values.keys(); it.hasNext(); ) {
                String id = it.next();
                record.trackedValues.setValue(id, values.getDouble(id));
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
    static class TrackedValues {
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
