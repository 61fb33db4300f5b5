package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * A value node of the rule tree (a leaf); VariantValue is the one kind of it.
 */
public abstract class ValueNode implements RuleNode {

    public static ValueNode fromJson(JSONObject json, LifecycleManager lifecycleManager) {
        return VariantValue.fromJson(json, lifecycleManager);
    }

    public abstract JSONObject toJson();

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<RuleNode> getChildren() {
        return Collections.emptyList();
    }
}
