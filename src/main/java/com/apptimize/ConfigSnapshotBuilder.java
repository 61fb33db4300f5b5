/*
 * Starts from a snapshot's key, data and defaults and lets the key or defaults be replaced. It
 * then builds a new snapshot that shares the same JSON data object.
 */
package com.apptimize;

/**
 * Copies a ConfigSnapshot with another key or other defaults.
 */
class ConfigSnapshotBuilder {
    private String key;
    private final org.json.JSONObject data;
    private ConfigSnapshot defaults;

    ConfigSnapshotBuilder(ConfigSnapshot snapshot) {
        this.key = snapshot.key;
        this.data = snapshot.data;
        this.defaults = snapshot.defaults;
    }

    void setKey(String key) {
        this.key = key;
    }

    void setDefaults(ConfigSnapshot defaults) {
        this.defaults = defaults;
    }

    ConfigSnapshot build() {
        return new ConfigSnapshot(key, data, defaults);
    }
}
