package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * A value node of the rule tree (a leaf); VariantValue is the one kind of it.
 */
public abstract class Constants2 implements Variant {

    public static Constants2 fromJson(JSONObject json, LifecycleManager lifecycleManager) {
        return VariantValue.fromJson(json, lifecycleManager);
    }

    public abstract JSONObject toJson();

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<Variant> getChildren() {
        return Collections.emptyList();
    }
}
