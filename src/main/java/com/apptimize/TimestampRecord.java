package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimestampRecord extends ApptimizeEvent {

    public static TimedBuilder<?> create() {
        return new DefaultSimpleBuilder(ApptimizeEventType.TIMESTAMP_RECORD);
    }

    private long serverTime;
    private long firstSequence;
    private long lastSequence;

    protected TimestampRecord(TimedBuilder<?> builder) {
        super(builder);
        this.serverTime = TimedBuilder.getServerTime(builder);
        this.firstSequence = TimedBuilder.getFirstSequence(builder);
        this.lastSequence = TimedBuilder.getLastSequence(builder);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put("", serverTime);
        json.put("", firstSequence);
        json.put("", lastSequence);
    }
}
