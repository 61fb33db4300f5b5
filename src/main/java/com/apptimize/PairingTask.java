/*
 * Builds the pairing URL from the base URL, the app key and the current token, requests it with a
 * plain GET, and stores whether the answer was 200.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the dashboard whether the device's pairing token was entered there; a yes marks the pairing as requested.
 */
class PairingTask extends BaseRunnable {
    final ApptimizeManager manager;

    PairingTask(ApptimizeManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(manager.connectionManager.baseUrl + "pairing/" + manager.appKey + "/" + manager.token.get());
            connection = (HttpURLConnection) url.openConnection();
            // Both timeouts are 15 seconds, so a silent server ends the task instead of holding
            // its thread.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            manager.fetchRequested.set(connection.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (IOException e) {
            // On a network error the flag keeps its earlier value.
            ApptimizeLogger.warning(ApptimizeManager.TAG, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
