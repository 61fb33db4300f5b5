package com.apptimize;

import org.json.JSONObject;

class ConfigRecord extends BaseRecord {
    public static ModelQueryBuilder<?> createBuilder() {
        return new SimpleBuilder(EventType3.CONFIG);
    }

    protected ConfigRecord(ModelQueryBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void writeFields(JSONObject object) {}
}
