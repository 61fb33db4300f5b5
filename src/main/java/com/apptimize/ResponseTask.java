package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

class ResponseTask extends BaseRunnable {
    final EventBatchManager this$0;
    final List<JSONObject> events;
    final HttpURLConnection connection;

    ResponseTask(EventBatchManager manager, List<JSONObject> events, HttpURLConnection connection) {
        this.this$0 = manager;
        this.events = events;
        this.connection = connection;
    }

    @Override
    public void run() {
        this.this$0.handleResponse(this.events, this.connection);
    }
}
