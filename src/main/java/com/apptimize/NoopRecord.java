/*
 * An event with no fields of its own; populateJson adds nothing beyond what the ApptimizeEvent
 * base writes.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class NoopRecord extends ApptimizeEvent {

    public static NoopRecordBuilder<?> create() {
        return new DefaultNoopRecordBuilder(ApptimizeEventType.NOOP_RECORD);
    }

    protected NoopRecord(NoopRecordBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
    }
}
