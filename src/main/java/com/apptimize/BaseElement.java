/*
 * Abstract configuration element that holds a Metadata and a Targeting and exposes their condition
 * lists. Subclasses supply JSON reading, a type string and the visual changes they contribute.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * An element of a configuration with its own "any" (metadata) and "all" (targeting) conditions.
 */
public abstract class BaseElement {
    private final Metadata metadata;
    private final Targeting targeting;

    protected BaseElement(Metadata metadata, Targeting targeting) {
        this.metadata = metadata;
        this.targeting = targeting;
    }

    public List<Condition> getAnyConditions() {
        return metadata.getConditions();
    }

    public List<Condition> getAllConditions() {
        return targeting.getConditions();
    }

    protected abstract void readFromJson(JSONObject json);

    public abstract String getType();

    /**
     * Appends to the caller's list rather than returning one, so several elements can fill a
     * single list.
     */
    public abstract void collectElements(List<VisualChange> elements);
}
