package com.apptimize;

import org.json.JSONObject;

public interface AnalyticsSink {
    void onEventRecorded(JSONObject json);

    void onConfigReceived(JSONObject json);

    void onFlushRequested();

    void onShutdown();

    void onExperimentAssigned(JSONObject json);

    void onStateChanged(JSONObject json);

    void onErrorReported(JSONObject json);

    void onMetricRecorded(JSONObject json);
}
