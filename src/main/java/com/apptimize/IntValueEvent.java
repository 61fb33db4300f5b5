package com.apptimize;

import org.json.JSONObject;

class IntValueEvent extends ApptimizeEvent {

    public static IndexedBuilder<?> create() {
        return new SimpleBuilder(EventType3.INT_VALUE);
    }

    private int value;

    protected IntValueEvent(IndexedBuilder<?> builder) {
        super(builder);
        this.value = builder.value;
    }

    @Override
    protected void fillJson(JSONObject json) {
        json.put("", value);
    }
}
