/*
 * Defers loading the given URI through its ImageLoader owner until this task runs.
 */
package com.apptimize;

import java.net.URI;

class OpenUriTask extends BaseRunnable {
    final ImageLoader owner;
    final URI uri;

    OpenUriTask(ImageLoader owner, URI uri) {
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public void run() {
        owner.load(uri);
    }
}
