package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A visual change of the results: the path of the view, the property (a binding's full path) and the new value.
 */
public class VisualChange implements ElementData, ValueCondition {
    private static final String[] keys = {""};

    private List<ViewComponent> path = new ArrayList<ViewComponent>();
    private String property;
    private Object value;

    public VisualChange(List<ViewComponent> path, String property, Object value) {
        this.path = path;
        this.property = property;
        this.value = value;
    }

    public static VisualChange fromJson(JSONObject json) throws JSONException {
        VisualChange entry = new VisualChange(new ArrayList<ViewComponent>(), null, null);
        entry.loadJson(json);
        return entry;
    }

    public static List<VisualChange> fromJson(JSONArray json) throws JSONException {
        List<VisualChange> entries = new ArrayList<VisualChange>();
        for (int i = 0; i < json.length(); i++) {
            entries.add(fromJson(json.getJSONObject(i)));
        }
        return entries;
    }

    // Reads [path, property, value] from the object; leaves the entry as it is when the object has none.
    public void loadJson(JSONObject json) {
        JSONArray fields = json.optJSONArray(keys[0]);
        if (fields == null) {
            return;
        }
        try {
            JSONArray components = fields.getJSONArray(0);
            List<ViewComponent> parsed = new ArrayList<ViewComponent>();
            for (int i = 0; i < components.length(); i++) {
                parsed.add(ViewComponent.fromJson(components.getJSONArray(i)));
            }
            path = parsed;
            property = fields.getString(1);
            value = fields.get(2);
        } catch (JSONException e) {
            ApptimizeLogger.warning(VisualChange.class.getSimpleName(), json.toString(), e);
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONArray fields = new JSONArray().put(ViewComponent.toJson(path)).put(property).put(value);
        return new JSONObject().put(keys[0], fields);
    }

    public List<ViewComponent> getPath() {
        return path;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    // ValueCondition: the property is the key the value is set at.
    public String getKey() {
        return property;
    }

    public String getType() {
        return value == null ? null : value.getClass().getName();
    }
}
