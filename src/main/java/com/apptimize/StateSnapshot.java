package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A version of the experiment state: every variant's record by id, and the
 * records still active.
 */
class StateSnapshot {
    private static final String[] keys = {"", "", ""};

    private final Map<Long, StateRecord> records;
    private final List<StateRecord> activeRecords;
    private final long version;

    StateSnapshot() {
        this(new HashMap<Long, StateRecord>(), new ArrayList<StateRecord>(), 0);
    }

    StateSnapshot(Map<Long, StateRecord> records, List<StateRecord> activeRecords, long version) {
        this.records = Collections.unmodifiableMap(new HashMap<>(records));
        this.activeRecords = Collections.unmodifiableList(new ArrayList<>(activeRecords));
        this.version = version;
    }

    long getVersion() {
        return version;
    }

    Map<Long, StateRecord> getRecords() {
        return records;
    }

    List<StateRecord> getActiveRecords() {
        return activeRecords;
    }

    JSONObject toJson() throws JSONException {
        JSONObject recordsJson = new JSONObject();
        for (Map.Entry<Long, StateRecord> entry : records.entrySet()) {
            recordsJson.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
        }
        JSONArray active = new JSONArray();
        for (StateRecord record : activeRecords) {
            active.put(record.toJson());
        }
        JSONObject json = new JSONObject();
        json.put(keys[0], recordsJson);
        json.put(keys[1], active);
        json.put(keys[2], version);
        return json;
    }

    static StateSnapshot fromJson(JSONObject json, LifecycleManager lifecycleManager) throws JSONException {
        Map<Long, StateRecord> records = new HashMap<>();
        JSONObject recordsJson = json.optJSONObject(keys[0]);
        if (recordsJson != null) {
            for (Iterator<String> it = recordsJson.keys(); it.hasNext(); ) {
                String id = it.next();
                records.put(Long.parseLong(id), StateRecord.fromJson(recordsJson.getJSONObject(id)));
            }
        }
        List<StateRecord> active = new ArrayList<>();
        JSONArray activeJson = json.optJSONArray(keys[1]);
        for (int i = 0; activeJson != null && i < activeJson.length(); i++) {
            active.add(StateRecord.fromJson(activeJson.getJSONObject(i)));
        }
        return new StateSnapshot(records, active, json.optLong(keys[2], -1));
    }
}
