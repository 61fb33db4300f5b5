/*
 * Immutable description of a session that toJson writes out and fromJson rebuilds, the form in
 * which Session keeps its record in the preferences. Equality compares every field but takes the
 * rule only by its version, and the hash uses only the set of queue ids.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session a result was built for: who the device and user are, the app's
 * version, the rule in force and the variants forced on this device.
 */
public class SessionRecord {
    /**
     * Property names indexed by field; toJson and fromJson must use the same index for each field,
     * with index 5 for the rule and 6 for the queue ids.
     */
    private static final String[] keys = {"", "", "", "", "", "", "", "", ""};

    private final String deviceId;
    private final String userId;
    private final String subtype;
    private final String appVersion;
    private final String appBuild;
    private final Check rule;
    private final Set<Long> activeQueues;
    private final String label;
    private final boolean sessionDirty;

    public SessionRecord(String deviceId, String userId, String subtype, String appVersion, String appBuild,
                         Check rule, Set<Long> activeQueues, String label, boolean sessionDirty) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.subtype = subtype;
        this.appVersion = appVersion;
        this.appBuild = appBuild;
        this.rule = rule;
        // A null set becomes the empty set and any other is copied into an unmodifiable set, so
        // later changes to the caller's set do not reach the record and equals and hashCode need
        // no null check.
        this.activeQueues = activeQueues == null ? Collections.<Long>emptySet()
                : Collections.unmodifiableSet(new HashSet<>(activeQueues));
        this.label = label;
        this.sessionDirty = sessionDirty;
    }

    public Check getRule() {
        return rule;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean getSessionDirty() {
        return sessionDirty;
    }

    public Set<Long> getActiveQueues() {
        return activeQueues;
    }

    // Records are equal for the same device, user, app version, forced variants and rule version.
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SessionRecord)) {
            return false;
        }
        SessionRecord that = (SessionRecord) other;
        // Two records whose rules differ in content but share a version compare equal; a null rule
        // equals only a null rule.
        return Utils.equalsNullSafe(deviceId, that.deviceId) && Utils.equalsNullSafe(userId, that.userId)
                && Utils.equalsNullSafe(subtype, that.subtype) && Utils.equalsNullSafe(appVersion, that.appVersion)
                && Utils.equalsNullSafe(appBuild, that.appBuild) && activeQueues.equals(that.activeQueues)
                && Utils.equalsNullSafe(label, that.label) && sessionDirty == that.sessionDirty
                && (rule == null ? that.rule == null : that.rule != null && rule.getVersion() == that.rule.getVersion());
    }

    @Override
    public int hashCode() {
        // Hashing only the queue set keeps the contract with equals, since records that are equal
        // always have equal queue sets.
        return activeQueues.hashCode();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(keys[0], deviceId);
        json.put(keys[1], userId);
        json.put(keys[2], subtype);
        json.put(keys[3], appVersion);
        json.put(keys[4], appBuild);
        // The rule is written through its own toJson, and fromJson reads it back through
        // Check.fromJson.
        json.put(keys[5], rule == null ? null : rule.toJson());
        JSONArray queues = new JSONArray();
        // The ids follow the set's iteration order, which is not fixed; fromJson reads them back
        // into a set, so the order does not matter.
        for (Long id : activeQueues) {
            queues.put(id);
        }
        json.put(keys[6], queues);
        json.put(keys[7], label);
        json.put(keys[8], sessionDirty);
        return json;
    }

    public static SessionRecord fromJson(JSONObject json, LifecycleManager lifecycleManager) throws JSONException {
        // A null object gives a null record rather than an exception.
        if (json == null) {
            return null;
        }
        JSONObject ruleJson = json.optJSONObject(keys[5]);
        Set<Long> queues = new HashSet<>();
        JSONArray array = json.optJSONArray(keys[6]);
        // A missing array leaves the set empty; an entry that is not a number makes getLong throw
        // JSONException.
        for (int i = 0; array != null && i < array.length(); i++) {
            queues.add(array.getLong(i));
        }
        // Absent strings come back as null and an absent dirty flag as false; the rule is rebuilt
        // only when its object is present.
        return new SessionRecord(json.optString(keys[0], null), json.optString(keys[1], null),
                json.optString(keys[2], null), json.optString(keys[3], null), json.optString(keys[4], null),
                ruleJson == null ? null : Check.fromJson(ruleJson, lifecycleManager), queues,
                json.optString(keys[7], null), json.optBoolean(keys[8], false));
    }
}
