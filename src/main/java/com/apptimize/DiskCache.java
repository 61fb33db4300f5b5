package com.apptimize;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// The image files on disk: which of them this run uses; the others are removed when the loads are done.
class DiskCache {
    final ImageCache owner;
    private final Set<URI> used = Collections.newSetFromMap(new ConcurrentHashMap<URI, Boolean>());

    DiskCache(ImageCache owner) {
        this.owner = owner;
    }

    private File fileOf(URI uri) {
        return new File(ImageLoader.getCacheDir(owner.downloader.context), owner.downloader.toCacheFileName(uri));
    }

    boolean hasEntry(URI uri) {
        return fileOf(uri).exists();
    }

    void touch(URI uri) {
        used.add(uri);
        fileOf(uri).setLastModified(System.currentTimeMillis());
    }

    void store(URI uri, byte[] data) {
        owner.downloader.writeToDisk(uri, data);
        used.add(uri);
    }

    void markLoaded(URI uri) {
        used.add(uri);
    }

    void release(URI uri) {
        used.remove(uri);
    }

    // Removes the cached files that neither this run's loads nor the memory cache use.
    static void _access$1100(DiskCache cache) {
        Set<URI> needed = new HashSet<URI>(cache.used);
        needed.addAll(cache.owner.memoryCache.keySet());
        cache.owner.downloader.prefetch(needed);
    }
}
