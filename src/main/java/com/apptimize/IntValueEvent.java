/*
 * An event carrying one int, taken from the builder's index field and written to the JSON body by
 * populateJson.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class IntValueEvent extends ApptimizeEvent {

    public static IntValueEventBuilder<?> create() {
        return new DefaultIntValueEventBuilder(ApptimizeEventType.INT_VALUE);
    }

    private int value;

    protected IntValueEvent(IntValueEventBuilder<?> builder) {
        super(builder);
        // The value is copied at construction, so later builder changes do not affect this event.
        this.value = builder.index;
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put("", value);
    }
}
