/*
 * Parses one experiment from JSON and writes it back: its id, an optional name, its bucket ranges,
 * its metadata and targeting, and its events. To visitors its metadata conditions are the
 * any-conditions and its targeting conditions are the all-conditions, and its events are its
 * children.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * An experiment of a configuration layer: the bucket ranges it takes and its variants.
 */
public class ExperimentNode implements Visitable {
    // The SDK's keys are hidden strings and stay blank.
    private static final String[] KEYS = {"", "", "", ""};
    private final long id;
    private final String name;
    private final BucketRangeList bucketRanges;
    private final Metadata metadata;
    private final Targeting targeting;
    private final List<Event> events;

    ExperimentNode(long id, String name, BucketRangeList bucketRanges, Metadata metadata, Targeting targeting, List<Event> events) {
        this.id = id;
        this.name = name;
        this.bucketRanges = bucketRanges;
        this.metadata = metadata;
        this.targeting = targeting;
        this.events = Collections.unmodifiableList(events);
    }

    @SneakyThrows
    public static ExperimentNode fromJson(JSONObject json, LifecycleManager lifecycleManager) {
        long id = json.getLong(KEYS[0]);
        // The name may be absent, which leaves it null; toJson then uses putOpt so a null name is
        // left out rather than written.
        String name = json.optString(KEYS[1], null);
        JSONArray ranges = json.optJSONArray(KEYS[2]);
        // A missing ranges array becomes an empty range list, so bucketRanges is never null.
        BucketRangeList bucketRanges = ranges != null ? BucketRangeList.fromJson(ranges) : BucketRangeList.empty();
        List<Event> events = new ArrayList<Event>();
        JSONArray eventsJson = json.optJSONArray(KEYS[3]);
        if (eventsJson != null) {
            for (int i = 0; i != eventsJson.length(); i++) {
                // Each event is built with this experiment's id and name, so events know which
                // experiment they came from.
                events.add(Event.fromJson(eventsJson.getJSONObject(i), id, name, lifecycleManager));
            }
        }
        // Metadata and targeting are read from the experiment's own top-level object, not from a
        // nested key, and writeTo puts them back into that same object.
        return new ExperimentNode(id, name, bucketRanges, Metadata.fromJson(json, lifecycleManager), Targeting.fromJson(json, lifecycleManager), events);
    }

    @SneakyThrows
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put(KEYS[0], id);
        json.putOpt(KEYS[1], name);
        // Ranges and events are always written, even when empty, so a parsed experiment that had
        // neither gets both back as empty arrays.
        json.put(KEYS[2], bucketRanges.toJson());
        metadata.writeTo(json);
        targeting.writeTo(json);
        JSONArray eventsJson = new JSONArray();
        for (Event event : events) {
            eventsJson.put(event.toJson());
        }
        json.put(KEYS[3], eventsJson);
        return json;
    }

    // The experiment's name.
    public String getKey() {
        return name;
    }

    public BucketRangeList getBucketRanges() {
        return bucketRanges;
    }

    public List<Event> getEvents() {
        return events;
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
        // A copy typed as RuleNode, so visitors may change it without touching the unmodifiable
        // events list.
        return new ArrayList<RuleNode>(events);
    }
}
