/*
 * Prunes the image cache. run maps each needed URI to its cache file name through the loader. It
 * then deletes every file in the loader's cache directory whose name is not in that set, with disk
 * writes allowed on the calling thread while it does so.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class CacheCleanupTask extends BaseRunnable {
    final Set neededUris;
    final ImageLoader imageLoader;

    CacheCleanupTask(ImageLoader imageLoader, Set neededUris) {
        this.imageLoader = imageLoader;
        this.neededUris = neededUris;
    }

    @Override
    public void run() {
        // An empty neededUris set leaves this set empty, so every cached file is removed.
        HashSet fileNames = new HashSet();
        Iterator iterator = this.neededUris.iterator();

        while(iterator.hasNext()) {
            URI uri = (URI)iterator.next();
            fileNames.add(this.imageLoader.toCacheFileName(uri));
        }

        // Deletes every cached file that none of the needed URIs maps to.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();

        try {
            File[] files = ImageLoader.getCacheDir(this.imageLoader.context).listFiles();
            int length = files.length;
            int i = 0;

            while(i < length) {
                File file = files[i];
                if(!fileNames.contains(file.getName())) {
                    file.delete();
                }

                ++i;
            }
        } finally {
            // Restores the earlier thread policy even if listing or deleting throws.
            StrictMode.setThreadPolicy(policy);
        }
    }
}
