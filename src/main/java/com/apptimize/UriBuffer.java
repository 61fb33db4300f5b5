package com.apptimize;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

// Collects the image URIs that the decoders find in a set of conditions.
class UriBuffer {
    final ImageCache owner;
    private final List<URI> uris = new ArrayList<URI>();

    UriBuffer(ImageCache owner) {
        this.owner = owner;
    }

    synchronized void clear() {
        uris.clear();
    }

    synchronized void add(URI uri) {
        if (!uris.contains(uri)) {
            uris.add(uri);
        }
    }

    synchronized List<URI> getUris() {
        return new ArrayList<URI>(uris);
    }
}
