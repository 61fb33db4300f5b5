/*
 * Defers handling of a response: it keeps a list of JSON events and the connection, and run hands
 * both to the manager's handleResponse on whatever thread runs the task.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

class ResponseTask extends BaseRunnable {
    final EventBatchManager manager;
    final List<JSONObject> events;
    final HttpURLConnection connection;

    ResponseTask(EventBatchManager manager, List<JSONObject> events, HttpURLConnection connection) {
        this.manager = manager;
        this.events = events;
        this.connection = connection;
    }

    @Override
    public void run() {
        this.manager.handleResponse(this.events, this.connection);
    }
}
