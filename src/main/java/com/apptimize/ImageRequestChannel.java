package com.apptimize;

import java.net.URI;

// The dashboard link that images of its own scheme are asked from; the answer comes to ImageCache.onImageReceived.
public interface ImageRequestChannel {
    boolean isConnected();

    void requestImage(URI uri);
}
