/*
 * A leaf node carrying one name and its value, read from and written to a two-key JSON object.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named value of the configuration (a variable's or a feature's value) as a
 * node of the rule tree.
 */
public class VariantValue extends ValueNode {
    private static final String[] keys = {"", ""};

    private final String name;
    private final Object value;

    VariantValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public static VariantValue fromJson(JSONObject json, LifecycleManager lifecycleManager) {
        // A null object gives a null node rather than an exception; a missing name or value reads
        // as null.
        if (json == null) {
            return null;
        }
        return new VariantValue(json.optString(keys[0], null), json.opt(keys[1]));
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(keys[0], name);
            json.put(keys[1], value);
        } catch (JSONException e) {
            // put throws only for values JSON cannot hold, such as a non-finite number; that
            // surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof VariantValue && Utils.equalsNullSafe(name, ((VariantValue) other).name)
                && Utils.equalsNullSafe(value, ((VariantValue) other).value);
    }

    @Override
    public int hashCode() {
        // Hashes by name only, which agrees with equals: equal nodes have equal names, so nodes
        // sharing a name share a bucket.
        return name == null ? 0 : name.hashCode();
    }
}
