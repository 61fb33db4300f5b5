package com.apptimize;

import org.json.JSONObject;

/**
 * Takes the dashboard's editor commands that DashboardClient hands on to the visual layer.
 */
public interface DashboardCommandHandler {
    void refresh();

    void selectVariant(JSONObject message);

    void removeRule(JSONObject message);

    void persist(JSONObject message);

    void persistScreen(JSONObject message);

    void run(JSONObject message);

    void persistTracking(JSONObject message);
}
