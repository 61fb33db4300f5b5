/*
 * Holds a named group of value nodes that is read from and written back to JSON, and offers those
 * nodes as its children to visitors walking the rule tree.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * A named group of values of the configuration.
 */
public class ExperimentGroup implements RuleNode {
    // The SDK's keys are hidden strings and stay blank.
    private static final String[] KEYS = {"", ""};
    private final String name;
    private final List<ValueNode> values;

    ExperimentGroup(String name, List<ValueNode> values) {
        this.name = name;
        // The list is wrapped, not copied, so the caller must not change the list it passed in
        // after construction.
        this.values = Collections.unmodifiableList(values);
    }

    @SneakyThrows
    public static ExperimentGroup fromJson(JSONObject json, LifecycleManager lifecycleManager) {
        List<ValueNode> values = new ArrayList<ValueNode>();
        // The values array is optional: a missing array gives a group with no values, while a
        // missing name makes getString throw, and SneakyThrows rethrows that JSONException
        // unchecked.
        JSONArray array = json.optJSONArray(KEYS[1]);
        if (array != null) {
            for (int i = 0; i != array.length(); i++) {
                values.add(ValueNode.fromJson(array.getJSONObject(i), lifecycleManager));
            }
        }
        return new ExperimentGroup(json.getString(KEYS[0]), values);
    }

    @SneakyThrows
    public JSONObject toJson() {
        JSONArray array = new JSONArray();
        for (ValueNode value : values) {
            array.put(value.toJson());
        }
        // Writes the name and the values under the same two keys that fromJson reads, so a group
        // survives a round trip.
        return new JSONObject().put(KEYS[0], name).put(KEYS[1], array);
    }

    public String getName() {
        return name;
    }

    public List<ValueNode> getValues() {
        return values;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<RuleNode> getChildren() {
        // A fresh copy, so visitors get a mutable list typed as RuleNode while the stored list
        // stays unmodifiable.
        return new ArrayList<RuleNode>(values);
    }
}
