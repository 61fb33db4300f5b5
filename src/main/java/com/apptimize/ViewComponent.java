/*
 * One path element, serialized as a four-slot JSON array of kind, class name, context class name
 * and index, with JSON null for an absent context or index; fromJson reads the same slots back.
 * Equality compares all four fields, so a path step matches only when kind, class, context and
 * index agree. Instances are immutable; withIndex gives a changed copy.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One element of a view's path: the kind of element, its class, the class of its context (the Activity of a
 * dialog) and its index in its parent. A visual change names its view by a list of these.
 */
public final class ViewComponent {
    private final String kind;
    private final String className;
    private final String contextName;
    private final Integer index;

    private ViewComponent(String kind, String className, String contextName, Integer index) {
        this.kind = kind;
        this.className = className;
        this.contextName = contextName;
        this.index = index;
    }

    public static ViewComponent create(String kind, Class<?> type, Class<?> context) {
        return create(kind, type, context, null);
    }

    public static ViewComponent create(String kind, Class<?> type, Class<?> context, Integer index) {
        // Classes are kept by name, so components compare as strings; a null context class is
        // stored as null.
        return new ViewComponent(kind, type.getName(), context == null ? null : context.getName(), index);
    }

    public ViewComponent withIndex(Integer index) {
        return new ViewComponent(kind, className, contextName, index);
    }

    public JSONArray toJson() {
        return new JSONArray().put(kind).put(className)
                .put(contextName == null ? JSONObject.NULL : contextName)
                .put(index == null ? JSONObject.NULL : index);
    }

    public static JSONArray toJson(List<ViewComponent> components) {
        JSONArray json = new JSONArray();
        for (ViewComponent component : components) {
            json.put(component.toJson());
        }
        return json;
    }

    public static ViewComponent fromJson(JSONArray json) throws JSONException {
        // Slots 0 and 1 are required; slots 2 and 3 may hold JSON null, and slot 3 otherwise reads
        // as an int.
        return new ViewComponent(json.getString(0), json.getString(1),
                json.isNull(2) ? null : json.getString(2), json.isNull(3) ? null : json.getInt(3));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ViewComponent)) {
            return false;
        }
        ViewComponent other = (ViewComponent) o;
        return kind.equals(other.kind) && className.equals(other.className)
                && (contextName == null ? other.contextName == null : contextName.equals(other.contextName))
                && (index == null ? other.index == null : index.equals(other.index));
    }

    @Override
    public int hashCode() {
        // The context name is left out of the hash, which still agrees with equals since equal
        // components share kind, class and index. Example: kind k, class c and index 2 hash to
        // (hash(k) * 31 + hash(c)) * 31 + 2; a null index adds 0.
        return (kind.hashCode() * 31 + className.hashCode()) * 31 + (index == null ? 0 : index);
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
