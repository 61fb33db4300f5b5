/*
 * Holds the list of element changes a variant applies, read from and written to JSON as one array
 * under a single key. As a leaf of the rule tree it passes itself once to a visitor and reports no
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
 * The changes (elements) a variant applies, e.g. to views; a leaf of the rule tree.
 */
public class VariantOption implements RuleNode {
    // The SDK's keys are hidden strings and stay blank.
    private static final String KEY = "";
    private final List<ElementData> elements;

    VariantOption(List<ElementData> elements) {
        // The list is wrapped, not copied, so getElements callers cannot change it, but changes to
        // the list passed in still show through.
        this.elements = Collections.unmodifiableList(elements);
    }

    /**
     * SneakyThrows lets checked exceptions from the JSON calls pass up without being declared.
     */
    @SneakyThrows
    public static VariantOption fromJson(JSONObject json) {
        JSONArray array = json.optJSONArray(KEY);
        List<ElementData> elements = new ArrayList<ElementData>();
        // A missing or non-array key gives an option with no elements rather than an error.
        if (array != null) {
            elements.addAll(VisualChange.fromJson(array));
        }
        return new VariantOption(elements);
    }

    @SneakyThrows
    public JSONObject toJson() {
        JSONArray array = new JSONArray();
        for (ElementData element : elements) {
            array.put(element.toJson());
        }
        return new JSONObject().put(KEY, array);
    }

    public List<ElementData> getElements() {
        return elements;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<RuleNode> getChildren() {
        return Collections.emptyList();
    }
}
