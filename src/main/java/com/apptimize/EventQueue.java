package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * A transaction on the event database that reads the stored events and values.
 */
public interface EventQueue {
    void markSuccessful();

    void endTransaction();

    String readString(String key);

    List<JSONObject> readJsonList();

    int count();

    JSONObject readJson();
}
