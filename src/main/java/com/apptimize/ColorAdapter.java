/*
 * Adapts a colour type to a JSON array. Subclasses supply its components and build it from red,
 * green and blue, and both conversions go through those hooks.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A colour value whose JSON form is the array [red, green, blue, alpha].
 */
public abstract class ColorAdapter<T> implements Converter<JSONArray, T> {
    protected abstract int[] toComponents(T value);

    protected abstract T fromRgb(int r, int g, int b);

    public abstract Class<T> getValueClass();

    @Override
    public JSONArray toSerialized(T value) {
        JSONArray json = new JSONArray();
        for (int component : toComponents(value)) {
            json.put(component);
        }
        return json;
    }

    @Override
    public T fromSerialized(JSONArray serialized) {
        try {
            // Only indexes 0 to 2 are read, so [255, 0, 0, 128] builds fromRgb(255, 0, 0) and
            // drops alpha. A missing or non-numeric entry becomes an IllegalArgumentException
            // carrying the array text.
            return fromRgb(serialized.getInt(0), serialized.getInt(1), serialized.getInt(2));
        } catch (JSONException e) {
            throw new IllegalArgumentException(serialized.toString(), e);
        }
    }

    @Override
    public Class<JSONArray> serializedClass() {
        return JSONArray.class;
    }

    @Override
    public Class<T> valueClass() {
        return getValueClass();
    }
}
