package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigRecord extends ApptimizeEvent {
    public static ModelQueryBuilder<?> createBuilder() {
        return new DefaultModelQueryBuilder(ApptimizeEventType.CONFIG);
    }

    protected ConfigRecord(ModelQueryBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void populateJson(JSONObject object) throws JSONException {}
}
