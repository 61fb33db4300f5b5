/*
 * An event carrying a name and a map of properties from the builder, written as a string and a
 * nested JSON object.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PropertiesEvent extends ApptimizeEvent {

    public static PropertiesEventBuilder<?> create() {
        return new DefaultPropertiesEventBuilder(ApptimizeEventType.PROPERTIES);
    }

    private final String name;
    private final Map<String, Object> attributes;

    protected PropertiesEvent(PropertiesEventBuilder<?> builder) {
        super(builder);
        this.name = builder.name;
        // The properties are copied and wrapped read-only, so neither the builder nor callers can
        // change them afterwards. A null builder map throws NullPointerException here.
        this.attributes = Collections.unmodifiableMap(new HashMap<>(builder.properties));
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put("", this.name);
        json.put("", new JSONObject(this.attributes));
    }
}
