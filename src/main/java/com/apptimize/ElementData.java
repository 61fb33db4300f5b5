package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A change that a configuration applies (e.g. VisualChange, a visual change).
 */
public interface ElementData {
    JSONObject toJson() throws JSONException;

    // The elements that set a value at a key (e.g. a view property), in order.
    static List<ValueCondition> collectConditions(List<? extends ElementData> elements) {
        List<ValueCondition> conditions = new ArrayList<ValueCondition>();
        for (ElementData element : elements) {
            if (element instanceof ValueCondition) {
                conditions.add((ValueCondition) element);
            }
        }
        return conditions;
    }
}
