/*
 * Builds analytics requests and stamps each one with client time, reference time, sender start
 * time and a user key. It then hands them, with a delivery mode, to an EventBatchManager pipeline
 * created in the constructor. Flush, pause, resume, stop, filters, session id and uploads are
 * forwarded straight to that pipeline. The stored-event readers lock on the shared
 * PendingEventBuffer and open an EventQueue transaction, so queued and buffered events are handled
 * together. Two methods are also registered by reflection with the process sync object.
 */
package com.apptimize;

import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Sends events through its dispatcher and reads the events kept in storage.
 */
public class EventSender implements ExperimentApi
{
    static final String TAG = EventSender.class.getSimpleName();

    public static boolean enabled = false;

    final long startTime;

    private EventPipeline pipeline;

    final LifecycleManager lifecycleManager;
    private final UserKeyProvider userKeyProvider;
    final ExecutorWrapper executor;
    final Provider storeProvider;
    EventTracker tracker;

    final PendingEventBuffer buffer;

    /**
     * Resolved once at class load. Entries 0 and 1 are the keys passed to register, and entry 2 is
     * the message logged when a method lookup fails.
     */
    private static final String[] STRINGS = {
        decode(""),
        decode(""),
        decode("")
    };

    /**
     * Constructs an instance and creates its event dispatcher.
     *
     * @param storeProvider
     *            context
     */
    public EventSender(final Provider storeProvider, final UserKeyProvider userKeyProvider, final LifecycleManager lifecycleManager, final PendingEventBuffer buffer, final ExecutorWrapper executor)
    {
        this.storeProvider = storeProvider;
        this.userKeyProvider = userKeyProvider;
        this.lifecycleManager = lifecycleManager;
        this.buffer = buffer;
        this.executor = executor;
        // Captured once, so every request gets this same sender start time, while its client and
        // reference times are read fresh from the clock on each send.
        this.startTime = this.lifecycleManager.getClock().getStartTime();

        // Set up the state updater
        try {
            // Each method is found by its parameter types and registered under a key, then the
            // registry is bound to the process sync. If a lookup throws, the error is logged and
            // tracker stays null, but construction still continues.
            this.tracker = (new MethodRegistry(this)).register(STRINGS[0], ReflectionHelper.findMethod(EventSender.class, BaseQueryBuilder.class, DeliveryMode.class))
                    .register(STRINGS[1], ReflectionHelper.findMethod(EventSender.class, String.class))
                    .bind(lifecycleManager.getProcessSync());
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.errorForced(TAG, STRINGS[2], e);
        }

        // Created last, once every other field is assigned, since EventBatchManager receives this
        // sender.
        this.pipeline = createPipeline();
    }

    public void updateSessionId(String sessionId) {
        this.pipeline.setSessionId(sessionId);
    }

    public void flush()
    {
        this.pipeline.requestFlush();
    }

    public void resume()
    {
        this.pipeline.endFlush();
    }

    public void pause()
    {
        this.pipeline.beginFlush();
    }

    public void stop()
    {
        this.pipeline.close();
    }

    public void applyFilter(Set<EventCategory> types)
    {
        this.pipeline.enqueueFilteredFlush(types);
    }

    /**
     * sendRequest goes through this protected method rather than dispatchRequest, so a subclass
     * can override where stamped requests go; by default they are submitted to the pipeline.
     */
    protected void dispatch(final BaseQueryBuilder<?,?> request, final DeliveryMode mode)
    {
        this.dispatchRequest(request, mode);
    }

    protected void trackEvent(final String type, final EventCategory value, final Map<String,Object> payload)
    {
        // Category-tagged events, timestamped records, snapshots, batches and changes use STORED,
        // while property events, pings and item lists use BUFFERED.
        this.sendRequest(KeyedMapRecord.create().setName(type).setCategory(value).setPayload(payload), DeliveryMode.STORED);
    }

    protected void trackPayload(final String type, final Map<String,Object> data)
    {
        this.sendRequest(PropertiesEvent.create().setName(type).setProperties(data), DeliveryMode.BUFFERED);
    }

    protected void trackRecord(final TimestampRange payload)
    {
        // The event timestamp comes from the range's start time, not from the clock; the clock
        // time is still added as client time in sendRequest.
        this.sendRequest(TimestampedDataEvent.create().setTimestamp(payload.getStartTime()).setEvent(payload), DeliveryMode.STORED);
    }

    protected void sendPing()
    {
        this.sendRequest(NoopRecord.create(), DeliveryMode.BUFFERED);
    }

    /** Sends a ConfigRecord */
    protected void sendSnapshot()
    {
        this.sendRequest(ConfigRecord.createBuilder(), DeliveryMode.STORED);
    }

    protected void sendBatchRequest(final int batchSize, final Set<Long> eventIds, final List<TimestampRange> records)
    {
        this.sendRequest(MetricsSubmission.create().setLimit(batchSize).setIds(eventIds).setEntries(records), DeliveryMode.STORED);
    }

    protected void sendChanges(final Set<Long> eventIds, final List<TimestampRange> records) {
        // The user key is attached here by withUserKey and set again as attributes by applyUserKey
        // when the request is sent.
        this.sendRequest(MetricsCollection.create().setEventIds(eventIds).setRecords(records).withUserKey(this.userKeyProvider.getUserKey(SdkState.current())), DeliveryMode.STORED);
    }

    protected void sendStats(List<ViewComponent> nodes)
    {
        this.sendRequest(ItemListEvent.create().setFilters(nodes), DeliveryMode.BUFFERED);
    }

    protected void handleStats(List<ViewComponent> nodes) {
    }

    // Read stored events from storage
    protected List<JSONObject> readStoredEvents()
    {
        // Storage is initialized before the store is provided and read.
        this.lifecycleManager.getProcessSync().ensureInitialized();
        List<JSONObject> list = new ArrayList<JSONObject>();

        // Reading touches disk on the calling thread, so StrictMode disk writes are allowed, and
        // the old policy is restored in finally even when reading throws.
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final EventStore store = storeProvider.provide();
            //lock on the storage object
            synchronized (buffer) {
                // Flush the storage cache before reading
                buffer.flush();

                // Read stored events
                EventQueue queue = store.createEventQueue();
                // The transaction is marked successful only after a full read. endTransaction runs
                // either way, so a failed read ends without that mark and its exception propagates
                // to the caller.
                try {
                    list = queue.readJsonList();
                    queue.markSuccessful();
                } finally {
                    queue.endTransaction();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        return list;
    }

    // Return true if stored events
    protected boolean hasStoredEvents()
    {
        // Returns false without opening storage when storage is disabled.
        if (!this.lifecycleManager.getProcessSync().isStorageEnabled())
            return false;

        // Counts both queued and buffered events, so a single unflushed buffered event is enough
        // to make this true.
        return (this.countStoredEvents() != 0);
    }

    // Return the number of stored events
    protected int countStoredEvents()
    {
        this.lifecycleManager.getProcessSync().ensureInitialized();

        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            //fetch the store
            final EventStore store = storeProvider.provide();
            //lock on the storage
            synchronized (buffer) {
                //start reading
                EventQueue queue = store.createEventQueue();
                try {
                    // Unlike readStoredEvents, this does not flush the buffer, so buffered events
                    // are added separately: 3 in the queue plus 2 in the buffer gives 5.
                    int count = queue.count();
                    // Count storage
                    count += buffer.size();
                    queue.markSuccessful();
                    // The finally blocks still run after this return, ending the transaction and
                    // restoring the thread policy.
                    return count;
                } finally {
                    // Stop reading
                    queue.endTransaction();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Uploads a list of events
     *
     * @param analytics
     * @param connection
     */
    protected void uploadEvents(final List<JSONObject> analytics, final HttpURLConnection connection)
    {
        this.pipeline.enqueueResponse(analytics, connection);
    }

    // MARK: Private
    private void dispatchRequest(final BaseQueryBuilder<?,?> request, final DeliveryMode mode)
    {
        this.pipeline.submitEvent(request, mode);
    }

    /**
     * Drops the request without sending it once the pipeline reports closed; otherwise it stamps
     * time and user key, then dispatches.
     */
    private void sendRequest(final BaseQueryBuilder<?,?> request, final DeliveryMode mode)
    {
        // Don't dispatch any event when locked
        if (this.pipeline.isClosed()) return;

        // Apply the timestamps and the user key to the event
        this.applyTimestamps(request);

        // Dispatch the event
        this.dispatch(request, mode);
    }

    // MARK: Timestamps
    private void applyTimestamps(final BaseQueryBuilder<?,?> request)
    {
        // Client time is read per call, so two requests sent at different moments carry different
        // client times but the same sender start time.
        this.applyTiming(request, this.lifecycleManager.getClock().getTimestamp(),
                this.lifecycleManager.getClock().getReferenceTime());
    }

    /**
     * Timing values are set first, then the user key, so every timestamped request also carries
     * attributes.
     */
    private void applyTiming(final BaseQueryBuilder<?,?> request, final long timestamp, final long referenceStartTime) {
        this.applyTimingValues(request, timestamp, referenceStartTime);
        this.applyUserKey(request);
    }

    private void applyUserKey(final BaseQueryBuilder<?,?> request) {
        request.setAttributes(this.userKeyProvider.getUserKey(SdkState.current()));
    }

    private void applyTimingValues(final BaseQueryBuilder<?,?> request, final long timestamp, final long referenceStartTime) {
        request.setClientTime(timestamp);
        request.setReferenceTime(referenceStartTime);
        request.setSenderStartTime(this.startTime);
    }

    private EventPipeline createPipeline()
    {
        return new EventBatchManager(this);
    }

    /**
     * Static hooks let other classes in the package apply the private stamping steps to a request
     * built outside sendRequest; callApplyTimestamps also applies the user key.
     */
    static void callApplyTimestamps(EventSender sender, BaseQueryBuilder<?, ?> request) {
        sender.applyTimestamps(request);
    }

    static void callApplyUserKey(EventSender sender, BaseQueryBuilder<?, ?> request) {
        sender.applyUserKey(request);
    }

    // EventSender keeps no state of its own for the other processes to check.
    @Override
    public long getChecksum() {
        return 0;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void report() {
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The XOR key cycles with period five, so characters 2 and 7 get the same key, and
            // applying decode twice returns the input.
            switch (index % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interned, so equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
