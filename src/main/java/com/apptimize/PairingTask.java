package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the dashboard whether the device's pairing token was entered there; a yes marks the pairing as requested.
 */
class PairingTask extends BaseRunnable {
    final ApptimizeManager this$0;

    PairingTask(ApptimizeManager manager) {
        this.this$0 = manager;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(this$0.config.baseUrl + "pairing/" + this$0.appKey + "/" + this$0.token.get());
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            this$0.fetchRequested.set(connection.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (IOException e) {
            ApptimizeLogger.warning(ApptimizeManager.TAG, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
