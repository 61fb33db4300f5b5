/*
 * Ties connection events to a retry delay. A response stores its connection in the shared
 * reference and resets the delay, and each connect backs the delay off. Start and finish reset it,
 * and finish also logs a warning under the connection manager's tag.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

class ConnectionCallback implements ConnectionListener<String> {
    final ConnectionManager connectionManager;
    /**
     * Passed in by the creator, who holds the same reference and can read the last connection that
     * produced a response.
     */
    final AtomicReference successHttpUrlConnection;
    final RetryDelay nextConnectionDelay;

    ConnectionCallback(ConnectionManager connectionManager, AtomicReference successHttpUrlConnection, RetryDelay nextConnectionDelay) {
        this.connectionManager = connectionManager;
        this.successHttpUrlConnection = successHttpUrlConnection;
        this.nextConnectionDelay = nextConnectionDelay;
    }

    @Override
    public void onResponse(String response, HttpURLConnection connection) {
        this.successHttpUrlConnection.set(connection);
        this.nextConnectionDelay.reset();
    }

    @Override
    public void onConnect(HttpURLConnection connection) {
        // A connect that is not followed by onResponse, onStart or onFinish leaves the longer
        // delay in place.
        this.nextConnectionDelay.backOff();
    }

    @Override
    public void onStart() {
        this.nextConnectionDelay.reset();
    }

    @Override
    public void onFinish() {
        this.nextConnectionDelay.reset();
        ApptimizeLogger.warning(ConnectionManager.TAG, MESSAGE);
    }

    private static final String MESSAGE = decode("");

    // Strings are stored XOR-masked and decoded when the class is loaded.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 117;
                    break;
                case 3:
                    mask = 97;
                    break;
                default:
                    mask = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
