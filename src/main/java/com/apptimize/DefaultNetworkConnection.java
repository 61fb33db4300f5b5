/*
 * Opens an HTTP connection to a fixed URI using the stored options and headers, and each call to
 * open builds a new connection. It applies the one timeout value to both connecting and reading,
 * sets the method and every header, and writes the body when there is one.
 */
package com.apptimize;

import android.util.Pair;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;

class DefaultNetworkConnection implements NetworkConnection {
    final URI uri;
    final RequestOptions options;
    final List<Pair<String, String>> headers;

    DefaultNetworkConnection(URI uri, RequestOptions options, List<Pair<String, String>> headers) {
        this.uri = uri;
        this.options = options;
        this.headers = headers;
    }

    @Override
    public HttpURLConnection open() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        connection.setConnectTimeout(options.timeout);
        connection.setReadTimeout(options.timeout);
        connection.setRequestMethod(options.method);
        for (Pair<String, String> header : headers) {
            connection.setRequestProperty(header.first, header.second);
        }
        // The method and headers are set before the output stream is requested because
        // HttpURLConnection rejects those changes once it is connected. A null body means no
        // output is sent.
        if (options.body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(options.body);
            } finally {
                // The finally block closes the stream even when the write fails, and the
                // IOException still reaches the caller.
                out.close();
            }
        }
        return connection;
    }
}
