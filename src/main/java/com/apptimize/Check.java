/*
 * Root node of the rule tree, built from one configuration JSON object. fromJson reads the URL
 * templates, experiment configs, value groups and condition-paired text elements, and the
 * constructor wraps each collection in an unmodifiable view. getEvents and getConditions each run
 * a fresh CompositeRuleVisitor through accept to gather variants and visual changes. toJson writes
 * the parsed fields back under the same keys they were read from.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * The root of the rule tree: a downloaded configuration with its version, URL-list templates,
 * targeting, experiment layers and named value groups.
 */
public class Check extends Attribute implements Visitable {
    /**
     * Type tag written by toJson and returned by getType.
     */
    static final int TYPE = 4;
    // The SDK's keys are hidden strings and stay blank.
    private static final String[] KEYS = {"", "", "", "", "", "", ""};
    private final int version;
    private final Map<String, String> urlTemplates;
    private final Metadata metadata;
    private final Targeting targeting;
    private final List<ExperimentConfig> configs;
    private final List<ExperimentGroup> groups;
    private final Object samplingConfig;
    private final List<TextElement> elements;

    private Check(int version, Map<String, String> urlTemplates, Metadata metadata, Targeting targeting,
                  List<ExperimentConfig> configs, List<ExperimentGroup> groups, Object samplingConfig,
                  List<TextElement> elements) {
        this.version = version;
        // Collections.unmodifiable* wraps without copying, so these views reject writes made
        // through this object.
        this.urlTemplates = Collections.unmodifiableMap(urlTemplates);
        this.metadata = metadata;
        this.targeting = targeting;
        this.configs = Collections.unmodifiableList(configs);
        this.groups = Collections.unmodifiableList(groups);
        this.samplingConfig = samplingConfig;
        this.elements = Collections.unmodifiableList(elements);
    }

    @SneakyThrows
    public static Check fromJson(JSONObject json, LifecycleManager lifecycleManager) {
        Map<String, String> urlTemplates = new HashMap<String, String>();
        JSONObject templates = json.optJSONObject(KEYS[2]);
        // The templates object is optional; when it is absent the map stays empty.
        if (templates != null) {
            for (Iterator<String> keys = templates.keys(); keys.hasNext(); ) {
                String key = keys.next();
                urlTemplates.put(key, templates.getString(key));
            }
        }
        List<ExperimentConfig> configs = new ArrayList<ExperimentConfig>();
        JSONArray configsJson = json.optJSONArray(KEYS[3]);
        if (configsJson != null) {
            // Each config is parsed with the same lifecycleManager. A missing array leaves configs
            // empty, and an element that is not an object makes getJSONObject throw.
            for (int i = 0; i != configsJson.length(); i++) {
                configs.add(ExperimentConfig.fromJson(configsJson.getJSONObject(i), lifecycleManager));
            }
        }
        List<ExperimentGroup> groups = new ArrayList<ExperimentGroup>();
        JSONArray groupsJson = json.optJSONArray(KEYS[4]);
        if (groupsJson != null) {
            for (int i = 0; i != groupsJson.length(); i++) {
                groups.add(ExperimentGroup.fromJson(groupsJson.getJSONObject(i), lifecycleManager));
            }
        }
        List<TextElement> elements = new ArrayList<TextElement>();
        JSONArray elementsJson = json.optJSONArray(KEYS[6]);
        // The null check sits in the loop condition, so a missing array runs no iterations.
        for (int i = 0; elementsJson != null && i != elementsJson.length(); i++) {
            JSONObject elementJson = elementsJson.getJSONObject(i);
            TextElement element = new TextElement(new VisualChange(new ArrayList<ViewComponent>(), null, null), Metadata.fromJson(elementJson, lifecycleManager), Targeting.fromJson(elementJson, lifecycleManager));
            // readFromJson runs only after the element has been built with its Metadata and
            // Targeting, both read from this same element object.
            element.readFromJson(elementJson);
            elements.add(element);
        }
        // optInt gives 0 when the version key is absent or not a number. The root's own metadata
        // and targeting are read from the root object itself.
        return new Check(json.optInt(KEYS[1]), urlTemplates, Metadata.fromJson(json, lifecycleManager), Targeting.fromJson(json, lifecycleManager),
                configs, groups, json.opt(KEYS[5]), elements);
    }

    @Override
    @SneakyThrows
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put(KEYS[0], TYPE);
        json.put(KEYS[1], version);
        // Empty collections are left out. A configuration with no templates therefore writes no
        // key, and fromJson turns that back into an empty map.
        if (!urlTemplates.isEmpty()) {
            json.put(KEYS[2], new JSONObject(urlTemplates));
        }
        // Metadata and targeting write their own keys directly into this object.
        metadata.writeTo(json);
        targeting.writeTo(json);
        // The sampling config is written back as the raw value that opt returned.
        if (samplingConfig != null) {
            json.put(KEYS[5], samplingConfig);
        }
        if (!configs.isEmpty()) {
            JSONArray configsJson = new JSONArray();
            for (ExperimentConfig config : configs) {
                configsJson.put(config.toJson());
            }
            json.put(KEYS[3], configsJson);
        }
        if (!groups.isEmpty()) {
            JSONArray groupsJson = new JSONArray();
            for (ExperimentGroup group : groups) {
                groupsJson.put(group.toJson());
            }
            json.put(KEYS[4], groupsJson);
        }
        return json;
    }

    // What the sampler keeps from this configuration.
    public Object getSamplingConfig() {
        return samplingConfig;
    }

    // The changes applied under their own conditions.
    public List<TextElement> getConditionPairs() {
        return elements;
    }

    public int getVersion() {
        return version;
    }

    public Map<String, String> getUrlTemplates() {
        return urlTemplates;
    }

    public List<ExperimentGroup> getExperimentGroups() {
        return groups;
    }

    // Every variant of the tree.
    public List<Event> getEvents() {
        // Each node that is an Event is added, in the order the visitor meets them.
        final List<Event> events = new ArrayList<Event>();
        accept(new CompositeRuleVisitor(new NodeVisitor() {
            @Override
            public void visit(RuleNode node) {
                if (node instanceof Event) {
                    events.add((Event) node);
                }
            }
        }));
        return events;
    }

    public Event findByVariantId(long variantId) {
        // Each call re-walks the tree. The first variant with a matching id wins, and null is
        // returned when none matches.
        for (Event event : getEvents()) {
            if (event.getId() == variantId) {
                return event;
            }
        }
        return null;
    }

    // The changes the configuration can apply: those of its variants and its own.
    @Override
    public List<ElementData> getConditions() {
        // Elements from variant options come first, then those of the paired text elements, so
        // tree changes precede paired ones in the result.
        final List<ElementData> elements = new ArrayList<ElementData>();
        accept(new CompositeRuleVisitor(new NodeVisitor() {
            @Override
            public void visit(RuleNode node) {
                if (node instanceof VariantOption) {
                    elements.addAll(((VariantOption) node).getElements());
                }
            }
        }));
        List<VisualChange> pairElements = new ArrayList<VisualChange>();
        for (TextElement element : this.elements) {
            element.collectElements(pairElements);
        }
        elements.addAll(pairElements);
        return elements;
    }

    @Override
    public int getType() {
        return TYPE;
    }

    // The names of the value groups.
    @Override
    public List<String> getKeys() {
        List<String> names = new ArrayList<String>();
        // One name per group, in list order; duplicate names are kept.
        for (ExperimentGroup group : groups) {
            names.add(group.getName());
        }
        return names;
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
        // The visitor decides whether and how to descend, and its boolean result is passed
        // straight back.
        return visitor.visit(this);
    }

    @Override
    public List<RuleNode> getChildren() {
        // A new list is built on each call, so callers can change it without affecting this node.
        // Configs come first, then groups. Paired text elements are not children, which is why
        // getConditions adds them separately.
        List<RuleNode> children = new ArrayList<RuleNode>(configs);
        children.addAll(groups);
        return children;
    }
}
