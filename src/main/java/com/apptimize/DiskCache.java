package com.apptimize;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Iterator;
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

    // Removes the cached files that neither this run's loads nor the memory cache use when the cleanup runs.
    static void removeUnused(final DiskCache cache) {
        cache.owner.downloader.prefetch(new AbstractSet<URI>() {
            @Override
            public Iterator<URI> iterator() {
                return cache.needed().iterator();
            }

            @Override
            public int size() {
                return cache.needed().size();
            }
        });
    }

    private Set<URI> needed() {
        Set<URI> needed = new HashSet<URI>(used);
        needed.addAll(owner.memoryCache.keySet());
        return needed;
    }
}
