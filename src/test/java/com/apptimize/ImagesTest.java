/*
 * Tests the image path of an SDK started against a local stub server that hosts one image. setUp
 * starts the SDK with the stub's URL and pairing off, then takes its connection manager and image
 * cache. Each test queues loads or writes files through the cache's downloader and drains the
 * shared scheduler. It then checks the in-memory map, the file in the loader's cache directory and
 * the stub's request log. The SDK's static fields and the state override are shared by all tests,
 * so setUp resets them and tearDown restores the override and stops the stub.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.apptimize.stubs.StubServer;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Images for visual changes, with the ImageCache the start created: download from the stub server, disk and memory
// cache, the dashboard channel, drawables.
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    /**
     * Base64 text of the image. The dashboard test passes this same text both as the image data
     * and as its URI.
     */
    private static final String PNG64 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
    /**
     * Decoded once with the JDK decoder. The stub hosts these bytes, and tests also write them
     * straight into the disk cache.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(PNG64);
    private StubServer stub;
    private ConnectionManager link;
    private ImageCache cache;
    private Context context;

    @Before
    public void setUp() throws Exception {
        stub = new StubServer();
        stub.putFile("images/a.png", PNG);
        context = RuntimeEnvironment.getApplication();
        // Clears the singleton and the disabled flag that an earlier test may have left set, so
        // start builds a fresh instance.
        Apptimize.instance = null;
        Apptimize.disabled = false;
        // Forces the enabled state for the test; tearDown sets it back to NONE.
        Config.stateOverride = SdkState.ENABLED;
        ApptimizeOptions options = new ApptimizeOptions();
        options.setServerUrl(stub.getBaseUrl());
        options.setDevicePairingEnabled(false);
        Apptimize.start(context, "00000000-0000-4000-8000-000000000003", options);
        link = Apptimize.connectionManager;
        cache = Apptimize.instance.imageCache;
        // Waits out the work the start queued, so each test begins with an idle scheduler.
        drain();
    }

    @After
    public void tearDown() {
        Config.stateOverride = SdkState.NONE;
        stub.stop();
    }

    /**
     * Keeps only log lines for paths under /images/, so requests the SDK makes for other paths are
     * not counted.
     */
    private List<String> imageRequests() {
        List<String> requests = new ArrayList<String>();
        for (String line : stub.getLog()) {
            if (line.contains(" /images/")) {
                requests.add(line);
            }
        }
        return requests;
    }

    // Waits until the tasks queued so far (loads, then the cleanup they queue) have run.
    private static void drain() throws Exception {
        // Each get() blocks until its empty task has run. Repeating the round gives tasks that
        // running tasks queue in turn a chance to finish.
        for (int i = 0; i < 3; i++) {
            SharedExecutors.scheduler.submit(new Runnable() {
                public void run() {
                }
            }).get();
        }
    }

    private URI image(String name) {
        // The base URL is concatenated directly with the path, so it has to end with a slash.
        return URI.create(stub.getBaseUrl() + "images/" + name);
    }

    private File cached(URI uri) {
        // Combines the loader's cache directory with the downloader's own name mapping, so tests
        // can check disk state without knowing the naming scheme.
        return new File(ImageLoader.getCacheDir(context), cache.downloader.toCacheFileName(uri));
    }

    @Test
    public void anImageIsDownloadedAndCachedOnDiskAndInMemory() throws Exception {
        cache.downloader.submitLoad(image("a.png"));
        drain();
        // A BitmapDrawable in memory shows the downloaded bytes were decoded. Exactly one image
        // request shows the file was fetched only once.
        assertTrue(cache.memoryCache.get(image("a.png")) instanceof BitmapDrawable);
        assertTrue(cached(image("a.png")).exists());
        assertEquals(1, imageRequests().size());
    }

    // A result names its image as the value of an image-valued property (the hidden, blank, name).
    @Test
    public void aResultsCachedImageIsReadFromDiskWithoutADownload() throws Exception {
        // Drains first, so nothing still queued from the start runs after the file is written.
        drain();
        cache.downloader.writeToDisk(image("b.png"), PNG);
        // b.png exists only on disk, never on the stub, so a download could not satisfy this
        // change.
        final List<ElementData> changes = Arrays.<ElementData>asList(new VisualChange(new ArrayList<ViewComponent>(), "", image("b.png").toString()));
        final boolean[] loaded = new boolean[1];
        // Only getConditions carries data for this query. The flag is read without draining, so
        // the test expects onSuccess to have run before query returns.
        cache.query(AttributeKind.CACHE, new Attribute() {
            protected JSONObject toJson() {
                return null;
            }

            public List<ElementData> getConditions() {
                return changes;
            }

            public int getType() {
                return 0;
            }

            public List<String> getKeys() {
                return null;
            }
        }, null, new LoadCallback() {
            public void onSuccess() {
                loaded[0] = true;
            }

            public void onFailure() {
            }
        });
        assertTrue(loaded[0]);
        assertTrue(cache.isLoaded(changes));
        // No image request was made, so the disk copy alone satisfied the load.
        assertTrue(imageRequests().isEmpty());
    }

    @Test
    public void offlineNothingIsDownloaded() throws Exception {
        // With the link offline, the load must neither reach the stub nor add a memory entry.
        link.setOffline(true);
        cache.downloader.submitLoad(image("a.png"));
        drain();
        assertFalse(cache.memoryCache.containsKey(image("a.png")));
        assertTrue(imageRequests().isEmpty());
    }

    @Test
    public void staleCacheFilesAreRemovedOnceTheLoadsAreDone() throws Exception {
        drain();
        // old.png is written directly without any load, so the cleanup that follows a.png's load
        // treats it as stale.
        cache.downloader.writeToDisk(image("old.png"), PNG);
        cache.downloader.submitLoad(image("a.png"));
        drain();
        assertFalse(cached(image("old.png")).exists());
        assertTrue(cached(image("a.png")).exists());
    }

    @Test
    public void imagesDownloadedBackToBackAreBothKeptOnDiskAfterTheCleanup() throws Exception {
        // Both loads are queued before any drain. The cleanup must keep every file loaded, not
        // only the last one finished.
        stub.putFile("images/b.png", PNG);
        cache.downloader.submitLoad(image("a.png"));
        cache.downloader.submitLoad(image("b.png"));
        drain();
        assertTrue(cached(image("a.png")).exists());
        assertTrue(cached(image("b.png")).exists());
    }

    // The data and the URI are read under the same hidden (blank) key, so the image's data is also its URI.
    @Test
    public void anImageFromTheDashboardIsDecodedUsedAndMapsToItsUriAndBack() throws Exception {
        // The provider decodes the same text when it is looked up as a URI, maps the drawable back
        // to that URI, and has stored it on disk.
        cache.onImageReceived(new JSONObject().put("", PNG64));
        ImageProvider provider = cache.getImageProvider();
        Drawable drawable = provider.getDrawable(new URI(PNG64));
        assertTrue(drawable instanceof BitmapDrawable);
        assertEquals(new URI(PNG64), provider.getUri(drawable));
        assertTrue(cached(new URI(PNG64)).exists());
        // The converter resolves serialized JSON through the provider. It must yield the very
        // drawable already held, not a second decode.
        BitmapValue value = new ImageJsonConverter(provider).fromSerialized(new JSONObject().put("", PNG64));
        assertEquals(drawable, value.getDrawable());
    }

    @Test
    public void missingImagesBadDataAndBadUrisAreNotCached() throws Exception {
        cache.downloader.submitLoad(image("missing.png"));
        // Queues a download that the stub answers with 404, plus dashboard data that is not
        // base64.
        cache.onImageReceived(new JSONObject().put("", "%%%"));
        drain();
        assertFalse(cache.memoryCache.containsKey(image("missing.png")));
        assertFalse(cached(image("missing.png")).exists());
        // The status suffix shows the miss came from the server, not from a skipped request.
        assertTrue(imageRequests().get(0).endsWith(" 404"));
        // Neither failure left any entry in memory.
        assertTrue(cache.memoryCache.isEmpty());
        ImageProvider provider = cache.getImageProvider();
        try {
            // The space makes the text fail URI parsing. The converter is expected to report that
            // as a JSONException.
            new ImageJsonConverter(provider).fromSerialized(new JSONObject().put("", "bad uri"));
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof JSONException);
        }
        // A drawable the cache does not hold gets a new URI of the hidden (blank) scheme, which is no URI.
        try {
            provider.getUri(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            fail();
        } catch (URISyntaxException e) {
            // The test expects the parse error's message to carry the generated text.
            assertTrue(e.getMessage().contains(":0"));
        }
    }
}
