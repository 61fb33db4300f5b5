package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dynamic variable as the dashboard is sent it: its name and its value on this device.
 */
class VariableJson extends JSONObject {
    final ApptimizeVar var;
    final DashboardClient tracker;

    VariableJson(DashboardClient tracker, ApptimizeVar var, String key, Object value) throws JSONException {
        super();
        this.tracker = tracker;
        this.var = var;

        this.put("key", key);
        this.put("value", (value == null) ? JSONObject.NULL : JSONObject.wrap(value));
    }
}
