/*
 * Creates a DefaultNetworkConnection from each requested URI, options and header list. It keeps
 * the NetworkClient passed at construction but does not use it when creating connections.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

class ConnectionFactory implements ConnectionCreator {
    ConnectionFactory(NetworkClient owner) {
        this.owner = owner;
    }

    @Override
    public NetworkConnection createConnection(URI uri, RequestOptions options, List<Pair<String, String>> headers) {
        return new DefaultNetworkConnection(uri, options, headers);
    }

    final NetworkClient owner;
}
