package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * The "all" conditions of a rule-tree node: the node is visible when all of them hold. Kept as Metadata keeps
 * the "any" conditions.
 */
public class Targeting extends Metadata {
    Targeting(List<Condition> conditions) {
        super(conditions);
    }

    public static Targeting fromJson(JSONObject json, LifecycleManager lifecycleManager) {
        return new Targeting(Metadata.fromJson(json, lifecycleManager).getConditions());
    }
}
