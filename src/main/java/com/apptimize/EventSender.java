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

    private EventPipeline handler;

    final LifecycleManager networkState;
    private final UserKeyProvider sender;
    final ExecutorWrapper eventStore;
    final Provider context;
    EventTracker pipeline;

    final EventBuffer2 storage;

    private static final String[] STRINGS = {
        decode(""),
        decode(""),
        decode("")
    };

    /**
     * Constructs an instance and creates its event dispatcher.
     *
     * @param context
     *            context
     */
    public EventSender(final Provider context, final UserKeyProvider sender, final LifecycleManager networkState, final EventBuffer2 storage, final ExecutorWrapper wrapper)
    {
        this.context = context;
        this.sender = sender;
        this.networkState = networkState;
        this.storage = storage;
        this.eventStore = wrapper;
        this.startTime = this.networkState.getRegistry().getStartTime();

        // Set up the state updater
        try {
            this.pipeline = (new MethodRegistry(this)).register(STRINGS[0], ReflectionHelper.findMethod(EventSender.class, BaseQueryBuilder.class, DeliveryMode.class))
                    .register(STRINGS[1], ReflectionHelper.findMethod(EventSender.class, String.class))
                    .bind(networkState.getSettings());
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.errorForced(TAG, STRINGS[2], e);
        }

        this.handler = createHandler();
    }

    public void updateSessionId(String sessionId) {
        this.handler.setSessionId(sessionId);
    }

    public void flush()
    {
        this.handler.requestFlush();
    }

    public void resume()
    {
        this.handler.endFlush();
    }

    public void pause()
    {
        this.handler.beginFlush();
    }

    public void stop()
    {
        this.handler.close();
    }

    public void applyFilter(Set<EventCategory> types)
    {
        this.handler.enqueueFilteredFlush(types);
    }

    protected void dispatch(final BaseQueryBuilder<?,?> request, final DeliveryMode control)
    {
        this.dispatchRequest(request, control);
    }

    protected void trackEvent(final String type, final EventCategory value, final Map<String,Object> payload)
    {
        this.sendRequest(KeyedMapRecord.create().setName(type).setMode(value).setAttributes2(payload), DeliveryMode.STORED);
    }

    protected void trackPayload(final String type, final Map<String,Object> data)
    {
        this.sendRequest(PropertiesEvent.create().setName(type).setProperties(data), DeliveryMode.BUFFERED);
    }

    protected void trackRecord(final TimestampRange payload)
    {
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
        this.sendRequest(MetricsCollection.create().setEventIds(eventIds).setRecords(records).withUserKey(this.sender.getUserKey(SdkState.current())), DeliveryMode.STORED);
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
        this.networkState.getSettings().ensureInitialized();
        List<JSONObject> list = new ArrayList<JSONObject>();

        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final EventStore store = context.provide();
            //lock on the storage object
            synchronized (storage) {
                // Flush the storage cache before reading
                storage.flush();

                // Read stored events
                EventQueue queue = store.createEventQueue();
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
        if (!this.networkState.getSettings().isStorageEnabled())
            return false;

        return (this.countStoredEvents() != 0);
    }

    // Return the number of stored events
    protected int countStoredEvents()
    {
        this.networkState.getSettings().ensureInitialized();

        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            //fetch the store
            final EventStore store = context.provide();
            //lock on the storage
            synchronized (storage) {
                //start reading
                EventQueue queue = store.createEventQueue();
                try {
                    int count = queue.count();
                    // Count storage
                    count += storage.size();
                    queue.markSuccessful();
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
        this.handler.enqueueResponse(analytics, connection);
    }

    // MARK: Private
    private void dispatchRequest(final BaseQueryBuilder<?,?> request, final DeliveryMode control)
    {
        this.handler.submitEvent(request, control);
    }

    private void sendRequest(final BaseQueryBuilder<?,?> request, final DeliveryMode control)
    {
        // Don't dispatch any event when locked
        if (this.handler.isClosed()) return;

        // Apply the timestamps and the user key to the event
        this.applyTimestamps(request);

        // Dispatch the event
        this.dispatch(request, control);
    }

    // MARK: Timestamps
    private void applyTimestamps(final BaseQueryBuilder<?,?> request)
    {
        this.applyTiming(request, this.networkState.getRegistry().getTimestamp(),
                this.networkState.getRegistry().getReferenceTime());
    }

    private void applyTiming(final BaseQueryBuilder<?,?> request, final long timestamp, final long referenceStartTime) {
        this.applyTimingValues(request, timestamp, referenceStartTime);
        this.applyUserKey(request);
    }

    private void applyUserKey(final BaseQueryBuilder<?,?> request) {
        request.setAttributes(this.sender.getUserKey(SdkState.current()));
    }

    private void applyTimingValues(final BaseQueryBuilder<?,?> request, final long timestamp, final long referenceStartTime) {
        request.setSampleCount(timestamp);
        request.setMaxCount(referenceStartTime);
        request.setLastSeen(this.startTime);
    }

    private EventPipeline createHandler()
    {
        return new EventBatchManager(this);
    }

    static void callApplyTimestamps(EventSender sender, BaseQueryBuilder<?, ?> request) {
        sender.applyTimestamps(request);
    }

    static void callApplyUserKey(EventSender sender, BaseQueryBuilder<?, ?> request) {
        sender.applyUserKey(request);
    }

    // EventSender keeps no state of its own for the other processes to check.
    @Override
    public long getValue() {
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
        return new String(chars).intern();
    }
}
