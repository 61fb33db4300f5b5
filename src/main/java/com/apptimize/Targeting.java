package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * The "all" conditions of a rule-tree node: the node is visible when all of them hold.
 */
public class Targeting {
    // The key the conditions are stored under; the SDK's keys are hidden strings and stay blank.
    private static final String KEY = "";
    private final List<Condition> conditions;

    Targeting(List<Condition> conditions) {
        this.conditions = conditions;
    }

    @SneakyThrows
    public static Targeting fromJson(JSONObject json, LifecycleManager m) {
        JSONArray array = json.optJSONArray(KEY);
        if (array == null) {
            return new Targeting(Collections.<Condition>emptyList());
        }
        List<Condition> conditions = new ArrayList<Condition>();
        for (int i = 0; i != array.length(); i++) {
            conditions.add(Condition.fromJson(array.getJSONObject(i), m));
        }
        return new Targeting(Collections.unmodifiableList(conditions));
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
