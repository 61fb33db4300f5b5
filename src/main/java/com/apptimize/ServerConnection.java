/*
 * Posts the device's messages as one JSON array to this app key's channel under the given base
 * URL, and parses the whole reply body as a JSON array of commands.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The live link's transport to the dashboard, plain HTTP: each exchange posts the device's messages and
 * answers the commands the dashboard holds for the device.
 */
class ServerConnection {
    final String appKey;

    ServerConnection(String appKey) {
        this.appKey = appKey;
    }

    JSONArray exchange(String url, JSONArray messages) throws IOException, JSONException {
        // A slash is added only when missing, so a base with or without a trailing slash yields
        // the base, then channel/, then the app key.
        URL channel = new URL((url.endsWith("/") ? url : url + "/") + "channel/" + appKey);
        HttpURLConnection connection = (HttpURLConnection) channel.openConnection();
        try {
            byte[] body = messages.toString().getBytes(ConnectionManager.UTF8);
            // Connecting and reading each time out after 15000 milliseconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, becomes an IOException whose
            // message is the status number.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException(String.valueOf(status));
            }
            return new JSONArray(ConnectionManager.readText(connection.getInputStream()));
        } finally {
            // Runs even when writing, reading or parsing throws, so the connection is released on
            // every path.
            connection.disconnect();
        }
    }
}
