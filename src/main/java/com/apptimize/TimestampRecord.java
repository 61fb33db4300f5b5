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
        this.firstTime = TimedBuilder._access$2000(builder);
        this.lastTime = TimedBuilder._access$2100(builder);
        this.elapsed = TimedBuilder._access$2200(builder);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put("", firstTime);
        json.put("", lastTime);
        json.put("", elapsed);
    }
}
