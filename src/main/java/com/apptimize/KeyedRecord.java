/*
 * An event whose only payload is one string, taken from the builder's name and written as a single
 * JSON entry.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class KeyedRecord extends ApptimizeEvent {
    private final String value;

    public static KeyedRecordBuilder<?> create() {
        return new DefaultKeyedRecordBuilder(ApptimizeEventType.KEYED_RECORD);
    }

    protected KeyedRecord(KeyedRecordBuilder<?> builder) {
        super(builder);
        value = KeyedRecordBuilder.getName(builder);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put("", value);
    }
}
