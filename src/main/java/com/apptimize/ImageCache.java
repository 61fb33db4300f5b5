/*
 * Resolves image URIs from element conditions, loads them into an in-memory drawable map and tells
 * each caller's LoadCallback when its batch is done. Conditions go through per-name UriDecoders
 * that all write into one shared UriBuffer. startLoading tags each batch with a request id and
 * picks a load path from the URI scheme: a request over the ImageRequestChannel with a 500 ms
 * timeout, the ImageLoader, or no load. pendingUris, callbacks and maxRequestId are the shared
 * state: callbacks run only once no URI is pending. A callback gets onFailure if a load ended
 * without an image after its request started.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageCache implements EventListener, ExperimentApi {

    /**
     * Message and scheme constants, read by array index throughout the class and built by decode
     * when the class is initialised.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode("")
    };
    static final String tag = ImageCache.class.getSimpleName();

    /**
     * Read-only view, used by isExcluded and as the key set for the decoders map built in the
     * constructor.
     */
    private static final Set<String> excludedNames = Collections.unmodifiableSet(new ExcludedNameSet());

    static public boolean isExcluded(String alias) {
        return excludedNames.contains(alias);
    }

    /**
     * A URI counts as loaded once it is a key here: startLoading skips it, isLoaded and query
     * check it.
     */
    final Map<URI, Drawable> memoryCache;
    /**
     * Reverse lookup with weak keys, so an entry goes away once its drawable is no longer
     * referenced elsewhere; wrapped for synchronized access.
     */
    final Map<Drawable, URI> uriByDrawable;
    int nextUriKey;
    /**
     * URIs whose load is in flight; add returning false is also the duplicate check in
     * startLoading.
     */
    private final Set<URI> pendingUris;
    /**
     * Timeout task for each URI requested over the channel, cancelled in onImageLoaded when the
     * image arrives.
     */
    private final Map<URI, ScheduledFuture<?>> timeouts;
    private final AtomicInteger requestCounter;
    /**
     * Highest request id that must be reported as failed; see updateLatest and dispatchCallbacks.
     */
    private final AtomicInteger maxRequestId;
    private final Map<Integer, LoadCallback> callbacks;
    final DiskCache diskCache;
    final EventTracker proxy;
    final EventTracker secondaryProxy;
    ImageRequestChannel requestChannel;
    final LifecycleManager lifecycleManager;
    final ImageLoader downloader;
    private final Context appContext;
    /**
     * Shared sink that every decoder writes resolved URIs into; resolveUris clears it before each
     * pass.
     */
    private final UriBuffer uriBuffer;
    /**
     * One decoder per excluded name, keyed by a condition key.
     */
    private final Map<String, UriDecoder> decoders;

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String encoded) {
        // Same repeating five-key XOR as the other classes, with this class's own keys.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Invoked reflectively through the handlers registered in the constructor.
    private void evictImage(String uriString) {
        // A string that does not parse as a URI is logged and otherwise ignored.
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            ApptimizeLogger.warningForced(tag, strings[26], e);
        }
        if (uri != null) {
            diskCache.release(uri);
        }
    }

    // Invoked reflectively through the handlers registered in the constructor.
    private void reloadImage(String uriString) {
        // Signals the process sync before reloading; the single URI then goes straight to
        // startLoading, so one already in memoryCache is not fetched again.
        lifecycleManager.getProcessSync().onFinish();
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            ApptimizeLogger.warningForced(tag, strings[0], e);
        }
        if (uri != null) {
            final List<URI> uris = new LinkedList<>();
            uris.add(uri);
            startLoading(uris, new SingleImageLoadCallback(this));
        }
    }

    public Resources getResources() {
        return appContext.getResources();
    }

    public void setRequestChannel(ImageRequestChannel channel) {
        this.requestChannel = channel;
    }

    /**
     * A value whose type does not match the converter's serialized class raises JSONException,
     * which resolveUris uses to try a type-specific converter.
     */
    private static <S, T> void applyValue(Converter<S, T> converter, Object fromValue) throws JSONException {
        ApptimizeLogger.debugQuiet(tag, strings[2] + converter + strings[3] + fromValue);
        if (converter.serializedClass().isInstance(fromValue)) {
            converter.fromSerialized(converter.serializedClass().cast(fromValue));
        } else {
            throw new JSONException(strings[1] + fromValue);
        }
    }

    /**
     * A JSONException from the fallback converter, or any ConversionException, ends the loop
     * early; URIs collected before that are still returned.
     */
    private List<URI> resolveUris(List<ElementData> conditions) {
        final List<ValueCondition> allConditions = ElementData.collectConditions(conditions);
        uriBuffer.clear();
        try {
            for (ValueCondition valueCondition : allConditions) {
                // Keys without a registered decoder are skipped.
                if (decoders.containsKey(valueCondition.getKey())) {
                    final UriDecoder decoder = decoders.get(valueCondition.getKey());
                    try {
                        applyValue(decoder, valueCondition.getValue());
                    } catch (JSONException e) {
                        // Fallback chosen by the condition's declared type; if none exists the
                        // failure is logged and the loop moves on.
                        final Converter converter = decoder.converterFor(valueCondition.getType());
                        if (converter != null) {
                            applyValue(converter, valueCondition.getValue());
                        } else {
                            ApptimizeLogger.warningForced(tag, strings[18], e);
                        }
                    }
                }
            }
        } catch (JSONException | ConversionException e) {
            ApptimizeLogger.warningForced(tag, strings[19], e);
        }
        ApptimizeLogger.debugQuiet(tag, strings[20] + uriBuffer.getUris());
        return uriBuffer.getUris();
    }

    public void load(List<ElementData> conditions, LoadCallback listener) {
        loadOrFinish(resolveUris(conditions), listener);
    }

    /**
     * An empty list finishes at once with onSuccess and consumes no request id.
     */
    public void loadOrFinish(List<URI> newUris, LoadCallback listener) {
        if (newUris.isEmpty()) {
            listener.onSuccess();
        } else {
            startLoading(newUris, listener);
        }
    }

    private void startLoading(List<URI> newUris, LoadCallback listener) {
        // One id is taken before the loop, so every URI in this call shares it.
        final int requestId = requestCounter.incrementAndGet();
        for (URI uri : newUris) {
            // Skips URIs that are already cached or already in flight.
            if (memoryCache.containsKey(uri) || !pendingUris.add(uri)) {
                continue;
            }
            ApptimizeLogger.debugForced(tag, strings[16] + uri);
            final String scheme = uri.getScheme();
            if (scheme.equals(strings[17])) {
                scheduleDownload(uri, requestId);
            } else if (scheme.equals(strings[14]) || scheme.equals(strings[13])) {
                downloader.submitLoad(uri);
            } else {
                // Removed from pending so an unsupported scheme cannot block dispatch; one scheme
                // is skipped silently, any other is warned about.
                pendingUris.remove(uri);
                if (!scheme.equals(strings[15])) {
                    ApptimizeLogger.warningForced(tag, strings[12] + uri);
                }
            }
        }
        // Registered after the loop, so if every URI was cached or skipped, the dispatch below
        // fires this listener at once.
        callbacks.put(requestId, listener);
        dispatchCallbacks();
    }

    private void scheduleDownload(URI uri, int requestId) {
        // With no connected channel the URI is delivered with a null bitmap right away, which
        // counts as a failed load.
        if (requestChannel != null && requestChannel.isConnected()) {
            timeouts.put(uri, SharedExecutors.scheduler.schedule(
                    new DownloadTimeoutTask(this, uri),
                    500, TimeUnit.MILLISECONDS));
            requestChannel.requestImage(uri);
        } else {
            deliverBitmap(uri, null);
        }
    }

    /**
     * Callbacks are held until nothing is pending, then drained together. The key snapshot plus
     * remove returning null keeps each listener from being called twice, even when dispatch runs
     * on several threads.
     */
    private void dispatchCallbacks() {
        if (!pendingUris.isEmpty()) {
            // Wait for more
        } else {
            final List<Integer> removeIds = new ArrayList<>(callbacks.keySet());
            final Integer lastId = maxRequestId.get();
            for (Integer requestId : removeIds) {
                final LoadCallback listener = callbacks.remove(requestId);
                if (listener != null) {
                    // Example: maxRequestId still at -1 means every id from 1 up succeeds; after a
                    // failure raised it to 4, ids 1 to 4 fail and id 5 succeeds.
                    if (requestId > lastId) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                }
            }
            DiskCache.removeUnused(diskCache);
        }
    }

    /**
     * The timeout is cancelled without interrupting, since the image has already arrived.
     */
    private void onImageLoaded(URI uri, Bitmap bitmap) {
        diskCache.release(uri);
        pendingUris.remove(uri);
        final ScheduledFuture<?> removedTimeout = timeouts.remove(uri);
        if (removedTimeout != null) {
            removedTimeout.cancel(false);
        }
        if (bitmap != null) {
            final BitmapDrawable drawable = new BitmapDrawable(appContext.getResources(), bitmap);
            memoryCache.put(uri, drawable);
            uriByDrawable.put(drawable, uri);
        }
        // A null bitmap for a URI that is already cached is not a failure. Otherwise every request
        // issued so far is marked as failed.
        if (memoryCache.get(uri) == null) {
            updateLatest(requestCounter.get());
        }
    }

    private void deliverBitmap(URI uri, Bitmap bitmap) {
        ApptimizeLogger.infoForced(tag, (bitmap != null ? strings[5] : strings[4]) + uri);
        onImageLoaded(uri, bitmap);
        dispatchCallbacks();
    }

    /**
     * Lock-free monotonic maximum. Example: stored 3, requestId 5: the CAS sets 5. If another
     * thread has set 6 meanwhile, the loop ends, because 6 is not below 5.
     */
    private void updateLatest(int requestId) {
        int lastLoadId;
        do {
            lastLoadId = maxRequestId.get();
        } while (lastLoadId < requestId && !maxRequestId.compareAndSet(lastLoadId, requestId));
    }

    /**
     * Raw bytes are stored on disk before delivery. If decodeByteArray returns null, the image
     * counts as a failed load. On a parse error nothing is delivered, so the URI stays pending.
     */
    public void onImageReceived(JSONObject object) {
        try {
            final byte[] data = decodeDataUri(object.getString(strings[23]));
            final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            final URI uri = new URI(object.getString(strings[21]));
            diskCache.store(uri, data);
            deliverBitmap(uri, bitmap);
        } catch (JSONException e) {
            ApptimizeLogger.info(tag, strings[22], e);
        } catch (IOException e) {
            ApptimizeLogger.info(tag, strings[25], e);
        } catch (URISyntaxException e) {
            ApptimizeLogger.info(tag, strings[24], e);
        }
    }

    /**
     * Rejects strings without the prefix strings[9], then drops as many leading characters as
     * strings[10] has and decodes the rest.
     */
    private byte[] decodeDataUri(final String uri) throws IOException {
        if (!uri.startsWith(strings[9])) {
            throw new IOException(strings[11] + uri);
        }
        return DataDecoder.decode(uri.substring(strings[10].length()));
    }

    @Override
    public void query(AttributeKind kind, Attribute attribute, EvalContext now, LoadCallback listener) {
        final List<URI> foundUris = resolveUris(attribute.getConditions());
        if (kind == AttributeKind.CACHE) {
            for (URI uri : foundUris) {
                if (memoryCache.containsKey(uri)) {
                    continue;
                }
                final Bitmap bitmap = downloader.readFromDisk(uri);
                if (bitmap != null) {
                    onImageLoaded(uri, bitmap);
                }
            }
        }
        loadOrFinish(foundUris, listener);
    }

    /**
     * Tracking hooks of ExperimentApi that this class leaves empty; its checksum is always 0.
     */
    @Override
    public long getChecksum() {
        return 0;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void report() {
    }

    /**
     * Keeps the application context rather than the given one. If a method lookup fails, the error
     * is logged and the matching proxy fields stay null.
     */
    public ImageCache(Context applicationContext, ExecutorService downloadExecutor, NetworkMonitor networkMonitor, LifecycleManager lifecycleManager) {
        memoryCache = new ConcurrentHashMap<URI, Drawable>();
        uriByDrawable = Collections.synchronizedMap(new WeakHashMap<Drawable, URI>());
        pendingUris = Collections.newSetFromMap(new ConcurrentHashMap<URI, Boolean>());
        timeouts = new ConcurrentHashMap<URI, ScheduledFuture<?>>();
        requestCounter = new AtomicInteger(0);
        // Starts below the first request id (1), so no request fails until a load does.
        maxRequestId = new AtomicInteger(-1);
        callbacks = new ConcurrentHashMap<Integer, LoadCallback>();
        diskCache = new DiskCache(this);
        appContext = applicationContext.getApplicationContext();
        this.lifecycleManager = lifecycleManager;
        downloader = new ImageLoader(new MemoryCache(this), applicationContext, downloadExecutor, networkMonitor, diskCache);
        uriBuffer = new UriBuffer(this);
        decoders = new HashMap<String, UriDecoder>();
        for (String alias : excludedNames) {
            decoders.put(alias, UriDecoder.create(uriBuffer));
        }
        EventTracker proxy = null;
        EventTracker secondaryProxy = null;
        try {
            proxy = new MethodRegistry(this).register(strings[7], ReflectionHelper.findMethod(ImageCache.class, String.class)).bind(lifecycleManager.getProcessSync());
            secondaryProxy = new MethodRegistry(this).register(strings[8], ReflectionHelper.findMethod(ImageCache.class, String.class)).bind(lifecycleManager.getProcessSync());
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.errorForced(tag, strings[6], e);
        }
        this.proxy = proxy;
        this.secondaryProxy = secondaryProxy;
    }

    /**
     * Each call returns a new mapper over this cache.
     */
    public ImageProvider getImageProvider() {
        return new DrawableUriMapper(this);
    }

    /**
     * True when the conditions resolve to no URIs at all; also clears and refills the shared
     * buffer.
     */
    public boolean isLoaded(List<ElementData> conditions) {
        for (URI uri : resolveUris(conditions)) {
            if (!memoryCache.containsKey(uri)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Static entry point for other classes to reach the private deliverBitmap.
     */
    static void callDeliverBitmap(ImageCache cache, URI uri, Bitmap bitmap) {
        cache.deliverBitmap(uri, bitmap);
    }
}
