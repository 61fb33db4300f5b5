/*
 * Holds one experiment variant and reads it from and writes it to JSON: the id, rules and options
 * sit under three keys, and Metadata and Targeting read and write their own fields on the same
 * object. fromJson builds the rule and option lists in array order, and toJson writes them back in
 * that order. As a rule-tree node, the variant gives targeting conditions as its "all" set,
 * metadata conditions as its "any" set, and rules followed by options as its children.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * A variant of an experiment: its id, targeting, the values it sets and the changes it applies.
 */
public class Event implements Visitable {
    // The SDK's keys are hidden strings and stay blank.
    private static final String[] KEYS = {"", "", ""};
    private final long id;
    private final long experimentId;
    private final String experimentName;
    private final Metadata metadata;
    private final Targeting targeting;
    private final List<VariantRule> rules;
    private final List<VariantOption> options;

    Event(long id, long experimentId, String experimentName, Metadata metadata, Targeting targeting,
                  List<VariantRule> rules, List<VariantOption> options) {
        this.id = id;
        this.experimentId = experimentId;
        this.experimentName = experimentName;
        this.metadata = metadata;
        this.targeting = targeting;
        // unmodifiableList wraps the given lists without copying them, so later changes to the
        // caller's lists would still show through.
        this.rules = Collections.unmodifiableList(rules);
        this.options = Collections.unmodifiableList(options);
    }

    /**
     * SneakyThrows lets JSONException escape unchecked. A missing id, or an array element that is
     * not an object, therefore fails the whole parse.
     */
    @SneakyThrows
    public static Event fromJson(JSONObject json, long experimentId, String experimentName, LifecycleManager lifecycleManager) {
        List<VariantRule> rules = new ArrayList<VariantRule>();
        JSONArray rulesJson = json.optJSONArray(KEYS[1]);
        // A missing rules array gives an empty list, not an error, and options are handled the
        // same way.
        if (rulesJson != null) {
            for (int i = 0; i != rulesJson.length(); i++) {
                rules.add(VariantRule.fromJson(rulesJson.getJSONObject(i), lifecycleManager));
            }
        }
        List<VariantOption> options = new ArrayList<VariantOption>();
        JSONArray optionsJson = json.optJSONArray(KEYS[2]);
        if (optionsJson != null) {
            for (int i = 0; i != optionsJson.length(); i++) {
                options.add(VariantOption.fromJson(optionsJson.getJSONObject(i)));
            }
        }
        // Metadata and Targeting are parsed from the same top-level object, not from a nested key.
        return new Event(json.getLong(KEYS[0]), experimentId, experimentName,
                Metadata.fromJson(json, lifecycleManager), Targeting.fromJson(json, lifecycleManager), rules, options);
    }

    @SneakyThrows
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put(KEYS[0], id);
        // Metadata and targeting write straight into this object, so a key they share with the id,
        // rules or options keys would overwrite it.
        metadata.writeTo(json);
        targeting.writeTo(json);
        JSONArray rulesJson = new JSONArray();
        for (VariantRule rule : rules) {
            rulesJson.put(rule.toJson());
        }
        json.put(KEYS[1], rulesJson);
        JSONArray optionsJson = new JSONArray();
        for (VariantOption option : options) {
            optionsJson.put(option.toJson());
        }
        return json.put(KEYS[2], optionsJson);
    }

    public long getId() {
        return id;
    }

    /**
     * Returns the same id as getId, boxed, so it is never null.
     */
    public Long getVariantId() {
        return id;
    }

    public long getExperimentId() {
        return experimentId;
    }

    public String getExperimentName() {
        return experimentName;
    }

    // The "all" conditions with the values the device has for them.
    public JSONArray primaryValue(EvalContext context) {
        return Condition.toJsonArrayFor(getAllConditions(), context);
    }

    // The "any" conditions with the values the device has for them.
    public JSONArray secondaryValue(EvalContext context) {
        return Condition.toJsonArrayFor(getAnyConditions(), context);
    }

    /**
     * Metadata supplies the "any" conditions and targeting the "all" ones, and secondaryValue and
     * primaryValue follow this pairing.
     */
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
        // The visitor's result is returned as it is, so the visitor alone decides whether the walk
        // goes on.
        return visitor.visit(this);
    }

    @Override
    public List<RuleNode> getChildren() {
        // Builds a new list on each call, with rules first and then options, so callers may change
        // it without touching the variant.
        List<RuleNode> children = new ArrayList<RuleNode>(rules);
        children.addAll(options);
        return children;
    }
}
