package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * The "any" conditions of a rule-tree node: the node is tracked when any of them holds.
 */
public class Metadata {
    // The key the conditions are stored under; the SDK's keys are hidden strings and stay blank.
    private static final String KEY = "";
    private final List<Condition> conditions;

    Metadata(List<Condition> conditions) {
        this.conditions = conditions;
    }

    @SneakyThrows
    public static Metadata fromJson(JSONObject json, LifecycleManager lifecycleManager) {
        JSONArray array = json.optJSONArray(KEY);
        if (array == null) {
            return new Metadata(Collections.<Condition>emptyList());
        }
        List<Condition> conditions = new ArrayList<Condition>();
        for (int i = 0; i != array.length(); i++) {
            conditions.add(Condition.fromJson(array.getJSONObject(i), lifecycleManager));
        }
        return new Metadata(Collections.unmodifiableList(conditions));
    }

    @SneakyThrows
    public void writeTo(JSONObject json) {
        if (!conditions.isEmpty()) {
            json.put(KEY, Condition.toJsonArray(conditions));
        }
    }

    public List<Condition> getConditions() {
        return conditions;
    }
}
