/*
 * Loads bitmaps for URIs in the background, using a cache directory under the app's files
 * directory and a memory cache. Work runs on the injected executor: the constructor queues an
 * InitTask, submitLoad queues an OpenUriTask per URI, and prefetch queues a CacheCleanupTask with
 * a set of URIs. load tries the disk file first for URIs whose scheme matches one of two
 * configured schemes, otherwise it downloads. It then marks the URI loaded in the disk cache and
 * stores the result in memory. Each disk access relaxes the thread's StrictMode policy and
 * restores the saved policy afterwards.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();
    private static final String[] strings;

    // Strings are stored XOR-masked and unmasked once at class load.
    static {
        String[] decoded = {"", "", "", "", "", "", "", "", ""};
        for (int index = 0; index < decoded.length; index++) {
            char[] chars = decoded[index].toCharArray();
            // Each character's key depends on its position modulo 5, so positions 0, 5 and 10
            // share one key; interning lets the resulting strings be compared by reference.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 67;
                        break;
                    case 1:
                        key = 39;
                        break;
                    case 2:
                        key = 1;
                        break;
                    case 3:
                        key = 112;
                        break;
                    default:
                        key = 79;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    private MemoryCache memoryCache;
    Context context;
    /**
     * One executor runs the init, load and cleanup tasks that this instance submits.
     */
    private ExecutorService executor;
    private final DiskCache diskCache;
    private final NetworkMonitor connectivity;

    public ImageLoader(
            MemoryCache memoryCache,
            Context context,
            ExecutorService executor,
            NetworkMonitor connectivity,
            DiskCache diskCache) {
        this.memoryCache = memoryCache;
        this.context = context;
        this.executor = executor;
        this.connectivity = connectivity;
        this.diskCache = diskCache;

        // Queued before any task that this instance submits later.
        executor.submit(new InitTask(this));
    }

    /** Queues loading of {@code uri} on the executor. */
    public void submitLoad(URI uri) {
        executor.submit(new OpenUriTask(this, uri));
    }

    /**
     * In every path the URI is marked loaded and the result goes into the memory cache. That
     * result can be null when the download or decode fails.
     */
    final void load(URI uri) {
        Bitmap image;
        if (isNetworkUri(uri)) {
            image = readFromDisk(uri);
            if (image != null) {
                diskCache.markLoaded(uri);
                memoryCache.put(uri, image);
                return;
            }
        }
        image = download(uri);
        diskCache.markLoaded(uri);
        memoryCache.put(uri, image);
    }

    /**
     * Returns null when offline and on a malformed URL, a timeout or another I/O failure, each
     * logged in its own way. An entry that diskCache already knows is refreshed with touch and
     * read back instead of fetched.
     */
    private Bitmap download(URI uri) {
        if (connectivity.isOffline()) {
            ApptimizeLogger.debug(TAG, strings[5] + uri);
            return null;
        }

        if (diskCache.hasEntry(uri)) {
            diskCache.touch(uri);
            return readFromDisk(uri);
        }

        try {
            ThreadUtil.setThreadStatsTag();
            InputStream stream;
            URLConnection conn = uri.toURL().openConnection();
            // Both connect and read time out after 15000 ms; either timeout surfaces as the
            // SocketTimeoutException caught below.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.connect();
            stream = new BufferedInputStream(conn.getInputStream());

            byte[] imageBytes = StreamUtil.readAll(stream);
            // The bytes are written to disk before decoding, so the file is kept even when
            // decodeByteArray returns null for data it cannot decode.
            writeToDisk(uri, imageBytes);
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        } catch (MalformedURLException e) {
            ApptimizeLogger.infoForced(TAG, strings[4], e);
        } catch (SocketTimeoutException e) {
            ApptimizeLogger.info(TAG, strings[2] + uri);
        } catch (IOException e) {
            ApptimizeLogger.warningForced(TAG, strings[3], e);
        }

        return null;
    }

    /**
     * Returns null when the cache file is absent or cannot be read. The finally block restores the
     * saved StrictMode policy on every path, including the early return.
     */
    public Bitmap readFromDisk(URI uri) {
        File cachedFile = new File(getCacheDir(context), toCacheFileName(uri));
        // Permits disk access on this thread and keeps the previous policy so it can be restored.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            if (!cachedFile.exists()) {
                return null;
            }

            InputStream stream = null;
            Bitmap image;
            try {
                stream = new BufferedInputStream(new FileInputStream(cachedFile));
                image = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (Exception e) {
                ApptimizeLogger.infoForced(TAG, strings[0] + uri, e);
                // Closes the stream after a failure; errors from close are ignored because null is
                // returned either way.
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception e2) {
                    // nothing we can do here
                }
                return null;
            }
            return image;
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Overwrites the cache file for uri with the given bytes. Failures are only logged, so
     * download still decodes and returns the image.
     */
    public void writeToDisk(URI uri, byte[] imageBytes) {
        File cacheFile = new File(getCacheDir(context), toCacheFileName(uri));
        try {
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
            // Try-with-resources closes the channel before the finally block restores the policy.
            try (FileChannel chan = new FileOutputStream(cacheFile).getChannel()) {
                ByteBuffer buf = ByteBuffer.wrap(imageBytes);
                chan.write(buf);
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
        } catch (Exception e) {
            ApptimizeLogger.infoForced(TAG, strings[6] + uri, e);
        }
    }

    /**
     * A URI with no scheme makes getScheme return null, and the equals call then throws
     * NullPointerException.
     */
    public boolean isNetworkUri(URI uri) {
        String scheme = uri.getScheme();
        return scheme.equals(strings[7]) || scheme.equals(strings[8]);
    }

    /**
     * Only builds the path of the cache subdirectory and does not create it; createCacheDir does
     * that.
     */
    public static File getCacheDir(Context context) {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            return new File(context.getFilesDir().getPath(), strings[1]);
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    final void createCacheDir() {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            getCacheDir(context).mkdir();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * For example, a/b/c.png becomes a_b_c.png.
     */
    final String toCacheFileName(URI uri) {
        // Flattens the URI into a single file name inside the cache directory.
        return uri.toString().replace('/', '_');
    }

    /**
     * Only queues the task with the given set; the work itself happens on the executor.
     */
    public void prefetch(Set<URI> uris) {
        executor.submit(new CacheCleanupTask(this, uris));
    }
}
