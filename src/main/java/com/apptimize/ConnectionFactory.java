package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

class ConnectionFactory implements ConnectionCreator {
    ConnectionFactory(NetworkClient owner) {
        this.owner = owner;
    }

    @Override
    public NetworkConnection createConnection(URI mutationToken, RequestOptions headerValue, List<Pair<String, String>> directIterable) {
        return new DefaultNetworkConnection(mutationToken, headerValue, directIterable);
    }

    final NetworkClient owner;
}
