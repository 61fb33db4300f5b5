/*
 * Routes the four connection outcomes back to the owning ApiClient. Each callback records a
 * response or a failure, stores its outcome in the shared AtomicReference, calls the matching
 * ApiClient handler and ends with afterRequest, so every path finishes the same way. Only the
 * response handler receives the request hash.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

class HttpResultCallback implements ConnectionListener<JSONObject> {
    HttpResultCallback(ApiClient api, AtomicReference<RequestResult> lastResult, String requestHash) {
        this.owner = api;
        this.lastResult = lastResult;
        this.requestHash = requestHash;
    }

    @Override
    public void onResponse(JSONObject json, HttpURLConnection request) {
        this.owner.recordResponse();
        // The result is set before handleResponse runs, so anything reading the shared reference
        // during handling already sees SUCCEEDED.
        this.lastResult.set(RequestResult.SUCCEEDED);
        this.owner.handleResponse(json, request, this.requestHash);
        this.owner.afterRequest();
    }

    @Override
    public void onConnect(HttpURLConnection request) {
        // This is the only callback that calls recordFailure; the other three call recordResponse.
        this.owner.recordFailure();
        this.lastResult.set(RequestResult.FAILED);
        ApiClient.notifyConnect(this.owner, request);
        this.owner.afterRequest();
    }

    @Override
    public void onStart() {
        this.owner.recordResponse();
        this.lastResult.set(RequestResult.STARTED);
        this.owner.handleStart();
        this.owner.afterRequest();
    }

    @Override
    public void onFinish() {
        this.owner.recordResponse();
        this.lastResult.set(RequestResult.FINISHED);
        this.owner.handleFinish();
        this.owner.afterRequest();
    }

    final ApiClient owner;
    final AtomicReference<RequestResult> lastResult;
    final String requestHash;
}
