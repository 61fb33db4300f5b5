package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds an active and a pending map of long keys to long values, stored as JSON.
 */
public class LongMapStore {
    private Map<Long, Long> activeValues;
    private Map<Long, Long> pendingValues;

    private static final String[] STRINGS = {decode(""), decode(""), decode(""), decode(""), decode("")};

    LongMapStore() {
        activeValues = Collections.EMPTY_MAP;
        pendingValues = new HashMap<>();
    }

    private LongMapStore(Map<Long, Long> activeValues, Map<Long, Long> assignedValues) {
        this.activeValues = Collections.unmodifiableMap(new HashMap<>(activeValues));
        this.pendingValues = new HashMap<>(assignedValues);
    }

    // Strings are stored XOR-encoded with a five-value rotating key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static LongMapStore fromJson(JSONObject json) throws JSONException {
        Map<Long, Long> activeValues = parseLongMap(STRINGS[4], json);
        Map<Long, Long> pendingValues = parseLongMap(STRINGS[3], json);

        return new LongMapStore(activeValues, pendingValues);
    }

    private static Map<Long, Long> parseLongMap(String jsonKey, JSONObject json) throws JSONException {
        Map<String, Long> typedMap = JsonConverter.getTypedMap(jsonKey, json, Long.class);
        Map<Long, Long> longMap = new HashMap<>();
        for (Map.Entry<String, Long> entry : typedMap.entrySet()) {
            String key = entry.getKey();
            try {
                Long longKey = Long.parseLong(key);
                longMap.put(longKey, entry.getValue());
            } catch (NumberFormatException e) {
                throw new JSONException(STRINGS[0] + key);
            }
        }
        return longMap;
    }

    synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put(STRINGS[1], mapToJson(activeValues));
        json.put(STRINGS[2], mapToJson(pendingValues));

        return json;
    }

    @SuppressWarnings("unchecked")
    private synchronized JSONObject mapToJson(Map<Long, Long> map) {
        Map longMap = new HashMap();
        for (Map.Entry<Long, Long> pair : map.entrySet()) {
            longMap.put(String.valueOf(pair.getKey()), pair.getValue());
        }
        return new JSONObject(longMap);
    }

    /**
     * Keep only the entries whose keys are in the given set. Keys not yet in the
     * active map get the given time. Returns whether either map changed.
     */
    synchronized boolean updateActive(Set<Long> keysInUse, long currentActiveTime) {
        Map<Long, Long> newActive = new HashMap<>();
        Map<Long, Long> newPending = new HashMap<>();
        if(null != keysInUse) {
            for (Long key : keysInUse) {
                if (activeValues.containsKey(key)) {
                    newActive.put(key, activeValues.get(key));
                } else {
                    newActive.put(key, currentActiveTime);
                }
                if (pendingValues.containsKey(key)) {
                    newPending.put(key, pendingValues.get(key));
                }
            }
        }

        boolean dirty = false;
        if (!activeValues.equals(newActive)) {
            activeValues = Collections.unmodifiableMap(newActive);
            dirty = true;
        }
        if (!pendingValues.equals(newPending)) {
            pendingValues = newPending;
            dirty = true;
        }
        return dirty;
    }

    /**
     * Add the given key with the given time to the pending map if the key is not already there.
     * @param key the key to add.
     * @param activeTime not used.
     * @param assignedTime the value stored for the key.
     * @return whether the pair was added, true if it didn't already exist.
     */
    synchronized boolean addIfAbsent(long key, long activeTime, long assignedTime) {
        if (!pendingValues.containsKey(key)) {
            pendingValues.put(key, assignedTime);
            return true;
        }
        return false;
    }

    /**
     * Does this map contain the given key in the pending map?
     */
    synchronized boolean containsKey(long key) {
        return pendingValues.containsKey(key);
    }

    /**
     * Returns the active map.
     */
    synchronized Map<Long, Long> getActiveValues() {
        return activeValues;
    }

    /**
     * Returns an unmodifiable view of the pending map.
     */
    synchronized Map<Long, Long> getPendingValues() {
        return Collections.unmodifiableMap(pendingValues);
    }
}
