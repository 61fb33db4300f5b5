package com.apptimize;

import java.net.URI;

// Gives up on an image asked from the dashboard when no answer came in time.
class DownloadTimeoutTask extends BaseRunnable {
    final ImageCache owner;
    final URI uri;

    DownloadTimeoutTask(ImageCache owner, URI uri) {
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public void run() {
        ImageCache.callDeliverBitmap(owner, uri, null);
    }
}
