package com.apptimize;

import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

// Sends one request and tells its listener the outcome: onResponse with the parsed body of a 200 answer,
// onStart for 304 (not modified), onConnect with the connection for any other status, onFinish when no answer came.
class NetworkClient {
    final ConnectionCreator creator = new ConnectionFactory(this);
    volatile boolean offline;

    // Offline, no request is sent: each is told that no answer came.
    void setOffline(boolean offline) {
        this.offline = offline;
    }

    <T> void execute(StreamParser<T> request, RequestOptions options, ConnectionListener<T> listener) {
        if (offline) {
            listener.onFinish();
            return;
        }
        List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
        if (request.contentType != null) {
            headers.add(Pair.create("Content-Type", request.contentType));
        }
        if (request.name != null) {
            headers.add(Pair.create(request.name, request.value));
        }
        HttpURLConnection connection = null;
        try {
            connection = creator.createConnection(new URI(request.requestId), options, headers).open();
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                T data;
                try {
                    data = request.parseStream(in);
                } finally {
                    in.close();
                }
                listener.onResponse(data, connection);
            } else if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                listener.onStart();
            } else {
                listener.onConnect(connection);
            }
        } catch (IOException | URISyntaxException | IllegalArgumentException e) {
            ApptimizeLogger.warning(ConnectionManager.TAG, request.requestId, e);
            listener.onFinish();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
