/*
 * Each fetch makes its listener current and tags the request with a hex string from the listener's
 * identity hash. Responses reach the listener only while that tag still matches, and afterRequest
 * clears both, so a late response is dropped. All state is guarded by the client's own monitor,
 * which notifyConnect takes explicitly.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

// Runs the configuration requests one at a time through the connection manager, passes each outcome to the
// caller's listener and keeps the result of the last request and the count of failures in a row.
class ApiClient {
    final ConnectionManager manager;
    final AtomicReference<RequestResult> lastResult = new AtomicReference<RequestResult>(null);
    private ConnectionListener<JSONObject> current;
    private String currentHash;
    private int failures;

    ApiClient(ConnectionManager manager) {
        this.manager = manager;
    }

    synchronized void fetch(String url, String etag, ConnectionListener<JSONObject> listener) {
        current = listener;
        // For example, an identity hash of 305441741 gives the tag "1234abcd".
        currentHash = Integer.toHexString(System.identityHashCode(listener));
        manager.fetch(url, etag, new HttpResultCallback(this, lastResult, currentHash));
    }

    synchronized int getFailures() {
        return failures;
    }

    synchronized void recordResponse() {
        // A success resets the run: three failures and then a response leave 0.
        failures = 0;
    }

    synchronized void recordFailure() {
        failures++;
    }

    synchronized void handleResponse(JSONObject json, HttpURLConnection connection, String hash) {
        // A tag from an earlier fetch, or one arriving after afterRequest, fails this check and
        // the response is dropped; start and finish carry no tag and go to whatever listener is
        // current.
        if (current != null && hash.equals(currentHash)) {
            current.onResponse(json, connection);
        }
    }

    synchronized void handleStart() {
        if (current != null) {
            current.onStart();
        }
    }

    synchronized void handleFinish() {
        if (current != null) {
            current.onFinish();
        }
    }

    synchronized void afterRequest() {
        current = null;
        currentHash = null;
    }

    static void notifyConnect(ApiClient client, HttpURLConnection connection) {
        synchronized (client) {
            if (client.current != null) {
                client.current.onConnect(connection);
            }
        }
    }
}
