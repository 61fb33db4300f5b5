package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

// Where ImageLoader puts what it loaded: into ImageCache's memory cache, which then tells the waiting requests.
class MemoryCache {
    final ImageCache owner;

    MemoryCache(ImageCache owner) {
        this.owner = owner;
    }

    void put(URI uri, Bitmap bitmap) {
        ImageCache.callDeliverBitmap(owner, uri, bitmap);
    }
}
