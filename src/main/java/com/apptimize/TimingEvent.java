/*
 * Timing event that copies a delay and an interval from its builder into startTime and endTime,
 * and writes both into the JSON data.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimingEvent extends ApptimizeEvent {
    /**
     * Returns a builder preset to the TIMING event type.
     */
    public static TimingEventBuilder<?> create() {
        return new DefaultTimingEventBuilder(ApptimizeEventType.TIMING);
    }

    private long startTime;
    private long endTime;

    protected TimingEvent(TimingEventBuilder<?> builder) {
        super(builder);
        startTime = TimingEventBuilder.getDelay(builder);
        endTime = TimingEventBuilder.getInterval(builder);
    }

    @Override
    protected void populateJson(JSONObject data) throws JSONException {
        data.put("", startTime);
        data.put("", endTime);
    }
}
