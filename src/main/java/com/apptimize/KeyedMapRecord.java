/*
 * An event carrying a name, a category and a map of attributes, all taken from its builder and
 * written to JSON by populateJson.
 */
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

    public static KeyedMapRecordBuilder<?> create() {
        return new DefaultKeyedMapRecordBuilder(ApptimizeEventType.KEYED_MAP_RECORD);
    }

    protected KeyedMapRecord(KeyedMapRecordBuilder<?> builder) {
        super(builder);
        this.name = KeyedMapRecordBuilder.getName(builder);
        this.category = KeyedMapRecordBuilder.getCategory(builder);

        // Copying into a new HashMap before wrapping it keeps later changes to the builder's
        // payload out of this record; the values themselves are shared, not copied.
        Map<String, Object> map = new HashMap<>(KeyedMapRecordBuilder.getPayload(builder));
        this.attributes = Collections.unmodifiableMap(map);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put("", name);
        json.put("", category.getKey());
        json.put("", new JSONObject(this.attributes));
    }
}
