/*
 * Reads and writes one variant's rule as JSON: metadata and targeting are parsed from the same
 * object, and the value nodes from an array under one key. As a visitable node, its any-conditions
 * come from the metadata, its all-conditions from the targeting, and its children are its value
 * nodes.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * Values a variant sets, under the variant's own targeting conditions.
 */
public class VariantRule implements Visitable {
    // The SDK's keys are hidden strings and stay blank.
    private static final String KEY = "";
    private final Metadata metadata;
    private final Targeting targeting;
    private final List<ValueNode> values;

    VariantRule(Metadata metadata, Targeting targeting, List<ValueNode> values) {
        this.metadata = metadata;
        this.targeting = targeting;
        this.values = Collections.unmodifiableList(values);
    }

    @SneakyThrows
    public static VariantRule fromJson(JSONObject json, LifecycleManager lifecycleManager) {
        List<ValueNode> values = new ArrayList<ValueNode>();
        JSONArray array = json.optJSONArray(KEY);
        // A missing array leaves the rule with no values; an entry that is not an object makes
        // getJSONObject throw, which SneakyThrows passes up.
        if (array != null) {
            for (int i = 0; i != array.length(); i++) {
                values.add(ValueNode.fromJson(array.getJSONObject(i), lifecycleManager));
            }
        }
        return new VariantRule(Metadata.fromJson(json, lifecycleManager), Targeting.fromJson(json, lifecycleManager), values);
    }

    @SneakyThrows
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Metadata and targeting write into the same object that later gets the value array, so
        // their keys share one object.
        metadata.writeTo(json);
        targeting.writeTo(json);
        JSONArray array = new JSONArray();
        for (ValueNode value : values) {
            array.put(value.toJson());
        }
        return json.put(KEY, array);
    }

    @Override
    public List<Condition> getAnyConditions() {
        return metadata.getConditions();
    }

    @Override
    public List<Condition> getAllConditions() {
        return targeting.getConditions();
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<RuleNode> getChildren() {
        // A new list on each call, so a caller may change it without touching the rule's read-only
        // values.
        return new ArrayList<RuleNode>(values);
    }
}
