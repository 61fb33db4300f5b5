/*
 * Immutable, serializable triple of start, end and server time that can be written out as a JSON
 * object with one entry per field.
 */
package com.apptimize;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TimestampRange implements Serializable {
    private final long startTime;
    private final long endTime;
    private final long serverTime;

    TimestampRange(long startTime, long endTime, long serverTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.serverTime = serverTime;
    }

    /**
     * Builds a new object on each call, so changing the result leaves this range untouched.
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("", this.startTime);
        json.put("", this.endTime);
        json.put("", this.serverTime);
        return json;
    }

    long getStartTime() {
        return startTime;
    }

    long getEndTime() {
        return endTime;
    }

    long getServerTime() {
        return serverTime;
    }
}
