package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

class HttpResultCallback implements ConnectionListener<JSONObject> {
    HttpResultCallback(ApiClient api, AtomicReference<RequestResult> connectionState, String clientHashCode) {
        this.owner = api;
        this.success = connectionState;
        this.urlsHash = clientHashCode;
    }

    @Override
    public void onResponse(JSONObject jSon, HttpURLConnection request) {
        this.owner.recordResponse();
        this.success.set(RequestResult.SUCCEEDED);
        this.owner.handleResponse(jSon, request, this.urlsHash);
        this.owner.afterRequest();
    }

    @Override
    public void onConnect(HttpURLConnection request) {
        this.owner.recordFailure();
        this.success.set(RequestResult.FAILED);
        ApiClient.notifyConnect(this.owner, request);
        this.owner.afterRequest();
    }

    @Override
    public void onStart() {
        this.owner.recordResponse();
        this.success.set(RequestResult.STARTED);
        this.owner.handleStart();
        this.owner.afterRequest();
    }

    @Override
    public void onFinish() {
        this.owner.recordResponse();
        this.success.set(RequestResult.FINISHED);
        this.owner.handleFinish();
        this.owner.afterRequest();
    }

    final ApiClient owner;
    final AtomicReference<RequestResult> success;
    final String urlsHash;
}
