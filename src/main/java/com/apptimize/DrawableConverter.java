/*
 * Converts a DrawableWrapper to and from a JSON object that holds the colour array under a single
 * key. IntColorAdapter does the work between the int colour and the array. New instances are made
 * only through create, and the JSON classes report JSONObject and DrawableWrapper.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A drawable value as JSON: its colour as [red, green, blue, alpha].
 */
class DrawableConverter implements Converter<JSONObject, DrawableWrapper> {
    private static final String[] keys = {""};
    private final IntColorAdapter colors = new IntColorAdapter();
    private final ConverterContext context;

    private DrawableConverter(ConverterContext context) {
        this.context = context;
    }

    static DrawableConverter create(ConverterContext context) {
        return new DrawableConverter(context);
    }

    @Override
    public JSONObject toSerialized(DrawableWrapper value) {
        try {
            return new JSONObject().put(keys[0], colors.toSerialized(value.getColor()));
        } catch (JSONException e) {
            // JSONException is rewrapped in the SDK's unchecked exception, so callers of
            // toSerialized need not catch it.
            throw new SdkException(e);
        }
    }

    @Override
    public DrawableWrapper fromSerialized(JSONObject serialized) {
        JSONArray color = serialized.optJSONArray(keys[0]);
        // optJSONArray gives null both when the key is missing and when its value is not an array.
        // Either case is rejected, with the whole object's text as the cause, and no default
        // colour is produced.
        if (color == null) {
            throw new SdkException(new JSONException(serialized.toString()));
        }
        return DrawableWrapper.ofColor(colors.fromSerialized(color));
    }

    @Override
    public Class<JSONObject> serializedClass() {
        return JSONObject.class;
    }

    @Override
    public Class<DrawableWrapper> valueClass() {
        return DrawableWrapper.class;
    }
}
