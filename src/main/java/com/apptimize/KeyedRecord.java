package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class KeyedRecord extends ApptimizeEvent {
    private final String value;

    public static NamedBuilder2<?> create() {
        return new DefaultNamedBuilder(EventType3.KEYED_RECORD);
    }

    protected KeyedRecord(NamedBuilder2<?> builder) {
        super(builder);
        value = NamedBuilder2.getName(builder);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put("", value);
    }
}
