package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class IntValueEvent extends ApptimizeEvent {

    public static IndexedBuilder<?> create() {
        return new SimpleBuilder(ApptimizeEventType.INT_VALUE);
    }

    private int value;

    protected IntValueEvent(IndexedBuilder<?> builder) {
        super(builder);
        this.value = builder.index;
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put("", value);
    }
}
