package com.apptimize;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The downloaded configuration as the SDK keeps it: its JSON, the key it is
 * kept under and the snapshot that stands in while no JSON is there.
 */
class ConfigSnapshot implements Serializable {
    private static final String[] keys = {"", ""};

    final String key;
    // Crosses to the app's other processes as its JSON text.
    transient JSONObject data;
    final ConfigSnapshot defaults;

    ConfigSnapshot(String key, JSONObject data, ConfigSnapshot defaults) {
        this.key = key;
        this.data = data;
        this.defaults = defaults;
    }

    static ConfigSnapshot empty() {
        return new ConfigSnapshot(null, null, null);
    }

    // The snapshot in force before any configuration arrives: no experiments.
    static ConfigSnapshot defaults() {
        return new ConfigSnapshot(null, new JSONObject(), null);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(data == null ? null : data.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, JSONException {
        in.defaultReadObject();
        String json = (String) in.readObject();
        data = json == null ? null : new JSONObject(json);
    }

    JSONObject getData() {
        if (data == null && defaults != null) {
            return defaults.getData();
        }
        return data;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(keys[0], key);
        json.put(keys[1], getData());
        return json;
    }
}
