package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class KeyedMapRecord extends ApptimizeEvent {
    private final String name;
    private final EventCategory category;
    private final Map<String, Object> attributes;

    public static NamedBuilder<?> create() {
        return new KeyedMapRecordBuilder(ApptimizeEventType.KEYED_MAP_RECORD);
    }

    protected KeyedMapRecord(NamedBuilder<?> builder) {
        super(builder);
        this.name = NamedBuilder.getName(builder);
        this.category = NamedBuilder.getCategory(builder);

        Map<String, Object> map = new HashMap<>(NamedBuilder.getPayload(builder));
        this.attributes = Collections.unmodifiableMap(map);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put("", name);
        json.put("", category.getKey());
        json.put("", new JSONObject(this.attributes));
    }
}
