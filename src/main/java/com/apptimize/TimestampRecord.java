package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimestampRecord extends ApptimizeEvent {

    public static TimedBuilder<?> create() {
        return new DefaultSimpleBuilder(EventType3.TIMESTAMP_RECORD);
    }

    private long firstTime;
    private long lastTime;
    private long elapsed;

    protected TimestampRecord(TimedBuilder<?> builder) {
        super(builder);
        this.firstTime = TimedBuilder.getStartTime2(builder);
        this.lastTime = TimedBuilder.getEndTime2(builder);
        this.elapsed = TimedBuilder.getTimeout(builder);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put("", firstTime);
        json.put("", lastTime);
        json.put("", elapsed);
    }
}
