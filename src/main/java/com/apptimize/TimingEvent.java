package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimingEvent extends ApptimizeEvent {
    public static IntervalBuilder<?> create() {
        return new DefaultIntervalBuilder(ApptimizeEventType.TIMING);
    }

    private long startTime;
    private long endTime;

    protected TimingEvent(IntervalBuilder<?> builder) {
        super(builder);
        startTime = IntervalBuilder.getDelay(builder);
        endTime = IntervalBuilder.getInterval(builder);
    }

    @Override
    protected void populateJson(JSONObject data) throws JSONException {
        data.put("", startTime);
        data.put("", endTime);
    }
}
