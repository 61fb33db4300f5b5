package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The reader handed out while the event database is still being created: it holds nothing yet.
 */
class ReadyEventQueue implements EventQueue {
    final EventDatabaseHelper helper;

    ReadyEventQueue(EventDatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public void markSuccessful() {
    }

    @Override
    public void endTransaction() {
    }

    @Override
    public String readString(String key) {
        return null;
    }

    @Override
    public List<JSONObject> readJsonList() {
        return new ArrayList<JSONObject>();
    }

    @Override
    public int count() {
        return 0;
    }

    @Override
    public JSONObject readJson() {
        return null;
    }
}
