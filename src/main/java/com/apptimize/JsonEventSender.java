/*
 * Each EventSink call is passed to the database helper together with this transaction's database,
 * so all writes land in the same transaction.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * A write transaction on the event database.
 */
class JsonEventSender extends DatabaseTransaction implements EventSink {
    JsonEventSender(EventDatabaseHelper helper) {
        super(helper);
    }

    @Override
    public void store(String key, String json) {
        helper.insertKeyValue(database, key, json);
    }

    @Override
    public void discard(String key) {
        helper.deleteKeyValue(database, key);
    }

    @Override
    public void upload(List<ApptimizeEvent> events) {
        helper.insertEvents(database, events);
    }

    @Override
    public void uploadJson(List<JSONObject> events) {
        // uploadJson removes the given events from the database rather than inserting them.
        helper.deleteEvents(database, events);
    }
}
