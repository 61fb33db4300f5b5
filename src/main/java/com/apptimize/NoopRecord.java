package com.apptimize;

import org.json.JSONObject;

class NoopRecord extends ApptimizeEvent {

    public static BaseEventBuilder<?> create() {
        return new ExtendedBuilder(EventType3.NOOP_RECORD);
    }

    protected NoopRecord(BaseEventBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void populateJson(JSONObject json) {
    }
}
