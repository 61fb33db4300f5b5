/*
 * An event holding a server time and a first and last sequence number, copied from the builder at
 * construction and written by populateJson as three long JSON values.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimestampRecord extends ApptimizeEvent {

    public static TimestampRecordBuilder<?> create() {
        return new DefaultTimestampRecordBuilder(ApptimizeEventType.TIMESTAMP_RECORD);
    }

    private long serverTime;
    private long firstSequence;
    private long lastSequence;

    protected TimestampRecord(TimestampRecordBuilder<?> builder) {
        super(builder);
        // The three values are not checked against each other, so firstSequence may exceed
        // lastSequence and is still written as given.
        this.serverTime = TimestampRecordBuilder.getServerTime(builder);
        this.firstSequence = TimestampRecordBuilder.getFirstSequence(builder);
        this.lastSequence = TimestampRecordBuilder.getLastSequence(builder);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put("", serverTime);
        json.put("", firstSequence);
        json.put("", lastSequence);
    }
}
