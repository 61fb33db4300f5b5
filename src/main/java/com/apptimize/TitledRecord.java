/*
 * An event record carrying a title, which the builder supplies at construction and populateJson
 * then writes into the event's JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TitledRecord extends ApptimizeEvent {

    private final String title;

    public static TitledRecordBuilder<?> create() {
        return new DefaultTitledRecordBuilder(ApptimizeEventType.TITLED_RECORD);
    }

    protected TitledRecord(TitledRecordBuilder<?> builder) {
        super(builder);
        title = builder.title;
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put("", title);
    }
}
