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
public class EventSender
{
    static final String TAG = EventSender.class.getSimpleName();

    public static boolean enabled = false;

    final long startTime;

    private EventDispatcher handler;

    final LifecycleManager networkState;
    private final UserKeyProvider sender;
    final ExecutorWrapper eventStore;
    final Provider context;
    StateSyncer pipeline;

    final EventCache storage;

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
    public EventSender(final Provider context, final UserKeyProvider sender, final LifecycleManager networkState, final EventCache storage, final ExecutorWrapper wrapper)
    {
        this.context = context;
        this.sender = sender;
        this.networkState = networkState;
        this.storage = storage;
        this.eventStore = wrapper;
        this.startTime = this.networkState.getRegistry().getStartTime();

        // Set up the state updater
        try {
            this.pipeline = (new MapStateUpdater(this)).register(STRINGS[0], EventSender.class.getDeclaredMethod("", BaseQueryBuilder.class, DeliveryMode.class))
                    .register(STRINGS[1], EventSender.class.getDeclaredMethod("", String.class))
                    .build(networkState.getSettings());
        } catch (NoSuchMethodException e) {
            SdkLogger.errorForced(TAG, STRINGS[2], e);
        }

        this.handler = createHandler();
    }

    public void updateSessionId(String sessionId) {
        this.handler.setSessionId(sessionId);
    }

    public void flush()
    {
        this.handler.flush();
    }

    public void resume()
    {
        this.handler.resume();
    }

    public void pause()
    {
        this.handler.pause();
    }

    public void stop()
    {
        this.handler.stop();
    }

    public void applyFilter(Set<EventType> types)
    {
        this.handler.applyFilter(types);
    }

    protected void dispatch(final BaseQueryBuilder<?,?> request, final DeliveryMode control)
    {
        this.dispatchRequest(request, control);
    }

    protected void trackEvent(final String type, final EventType value, final Map<String,Object> payload)
    {
        this.sendRequest(KeyedMapRecord.create().setName(type).setEventType(value).setProperties(payload), DeliveryMode.STORED);
    }

    protected void trackPayload(final String type, final Map<String,Object> data)
    {
        this.sendRequest(PropertiesEvent.create().setName(type).setProperties(data), DeliveryMode.BUFFERED);
    }

    protected void trackRecord(final TimestampRange payload)
    {
        this.sendRequest(TimestampedDataEvent.create().setRangeStart(payload.getStartTime()).setRange(payload), DeliveryMode.STORED);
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
        this.sendRequest(MetricsSubmission.create().setBatchSize(batchSize).setEventIds(eventIds).setRecords(records), DeliveryMode.STORED);
    }

    protected void sendChanges(final Set<Long> eventIds, final List<TimestampRange> records) {
        this.sendRequest(MetricsCollection.create().setEventIds(eventIds).setRecords(records).withUserKey(this.sender.getUserKey(SdkState.current())), DeliveryMode.STORED);
    }

    protected void sendStats(List<ViewComponent> nodes)
    {
        this.sendRequest(ItemListEvent.create().setItems(nodes), DeliveryMode.BUFFERED);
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
                EventQueue queue = store.beginTransaction();
                try {
                    list = queue.readAll();
                    queue.setSuccessful();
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
                EventQueue queue = store.beginTransaction();
                try {
                    int count = queue.count();
                    // Count storage
                    count += storage.size();
                    queue.setSuccessful();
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
        this.handler.upload(analytics, connection);
    }

    // MARK: Private
    private void dispatchRequest(final BaseQueryBuilder<?,?> request, final DeliveryMode control)
    {
        this.handler.dispatch(request, control);
    }

    private void sendRequest(final BaseQueryBuilder<?,?> request, final DeliveryMode control)
    {
        // Don't dispatch any event when locked
        if (this.handler.isLocked()) return;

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
        request.setUserKey(this.sender.getUserKey(SdkState.current()));
    }

    private void applyTimingValues(final BaseQueryBuilder<?,?> request, final long timestamp, final long referenceStartTime) {
        request.setTimestamp(timestamp);
        request.setReferenceTime(referenceStartTime);
        request.setStartTime(this.startTime);
    }

    private EventDispatcher createHandler()
    {
        return new EventBatchManager(this);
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
