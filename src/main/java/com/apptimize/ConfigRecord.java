/*
 * Represents a CONFIG-type event created through a builder; its populateJson adds no fields beyond
 * those the base event writes.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigRecord extends ApptimizeEvent {
    public static ConfigRecordBuilder<?> createBuilder() {
        return new DefaultConfigRecordBuilder(ApptimizeEventType.CONFIG);
    }

    protected ConfigRecord(ConfigRecordBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void populateJson(JSONObject object) throws JSONException {}
}
