/*
 * Orders analytics events before they reach the sender's buffer and store. Its public methods only
 * post tasks to sender.executor. The private steps share the session id, last timestamp, sequence
 * number, pending count, overflow flag and hold-back buffer without locks, and the static call*
 * and setter methods give other classes in the package access to them. Each dispatched event gets
 * the current session id and a strictly increasing monotonic time, then a sequence number when
 * sent. Pending plus held events are capped at 1000. Past that cap, one overflow marker is
 * dispatched and further events are dropped until handleResponse finds nothing pending.
 */
package com.apptimize;

import android.os.Handler;
import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

class EventBatchManager implements EventPipeline {
    /**
     * Always this instance; getDelegate hands it out.
     */
    private final EventPipeline delegate;
    final EventSender sender;
    /**
     * Volatile because close writes it under this object's lock, while the executor-side steps
     * read it without synchronisation.
     */
    private volatile boolean stopped;
    /**
     * Last monotonic time handed out; the next event gets a strictly larger one.
     */
    private long lastTimestamp;
    private long sequenceNumber;
    /**
     * Incremented for each sent event and recomputed from the store after every handled response;
     * with buffer.size() it is checked against the 1000 cap.
     */
    private int pendingCount;
    /**
     * Set once the overflow marker is dispatched; only handleResponse clears it, when the pending
     * count reaches zero.
     */
    private boolean overflowed;
    private String sessionId;
    /**
     * Latest requested session id; it differs from sessionId while a change refused for lack of
     * capacity waits for handleResponse to retry it.
     */
    private String pendingSessionId;
    /**
     * Holds the latch of a flush that has begun and not yet ended; null otherwise.
     */
    private AtomicReference<CountDownLatch> flushLatch;
    private boolean lastWasNoRepeat;
    private Map<String, Object> lastAttributes;
    /**
     * While true, dispatchEvent parks events in buffer unnumbered until flushFiltered releases
     * them.
     */
    private boolean buffering;
    private List<BaseQueryBuilder> buffer;
    private Handler handler;
    private static final String[] strings;

    EventBatchManager(EventSender eventSender) {
        this.sender = eventSender;
        this.delegate = this;
        this.stopped = false;
        this.lastTimestamp = 0L;
        this.sequenceNumber = 0L;
        this.pendingCount = 0;
        this.overflowed = false;
        this.sessionId = null;
        // Starts equal to sessionId, so no session change is pending.
        this.pendingSessionId = this.sessionId;
        this.flushLatch = new AtomicReference<>(null);
        this.lastWasNoRepeat = false;
        this.buffering = false;
        this.buffer = new ArrayList<>();
        // The stored state is loaded only when process sync is enabled; otherwise every counter
        // starts at zero.
        scheduleConfigLoad();
        this.handler = null;
    }

    private void scheduleConfigLoad() {
        if (this.sender.lifecycleManager.getProcessSync().isEnabled()) {
            this.sender.executor.execute(new RestoreStateTask(this));
        }
    }

    @Override
    public synchronized void close() {
        if (!this.stopped) {
            this.stopped = true;
            this.sender.buffer.stop();
        }
    }

    @Override
    public synchronized boolean isClosed() {
        return this.stopped;
    }

    @Override
    public void beginFlush() {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // Only the first caller starts a flush; while one is outstanding, later calls discard
        // their new latch.
        if (this.flushLatch.compareAndSet(null, countDownLatch)) {
            this.sender.executor.execute(new BeginFlushTask(this, countDownLatch));
        }
    }

    @Override
    public void endFlush() {
        // Clearing the slot lets the next beginFlush start again, and counting down releases any
        // thread awaiting the latch.
        CountDownLatch latch = this.flushLatch.getAndSet(null);
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    public void setSessionId(String newSessionId) {
        this.sender.executor.execute(new SessionIdTask(this, newSessionId));
    }

    @Override
    public void submitEvent(BaseQueryBuilder<?, ?> event, DeliveryMode mode) {
        this.sender.executor.execute(new RecordEventTask(this, event, mode));
    }

    @Override
    public void enqueueResponse(List<JSONObject> list, HttpURLConnection connection) {
        this.sender.executor.execute(new ResponseTask(this, list, connection));
    }

    static {
        String[] encoded = {"", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // each string is decoded with a five-value rolling XOR
            if (chars.length > 0) do {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 65;
                        break;
                    case 1:
                        key = 26;
                        break;
                    case 2:
                        key = 10;
                        break;
                    case 3:
                        key = 3;
                        break;
                    default:
                        key = 102;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            } while (position < chars.length);
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    private void restoreState() {
        // Disk access is allowed only for this read, and the previous policy is restored in the
        // outer finally.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            EventQueue reader = this.sender.storeProvider.provide().createEventQueue();
            try {
                JSONObject state = reader.readJson();
                int count = reader.count();
                reader.markSuccessful();
                // With no stored state, every field keeps its constructor default, including
                // pendingCount even when count is non-zero.
                if (state != null) {
                    this.sequenceNumber = ApptimizeEvent.getSequenceNumber(state);
                    this.lastTimestamp = ApptimizeEvent.getTimestamp(state);
                    this.lastAttributes =
                        Collections.unmodifiableMap(new HashMap<>(ApptimizeEvent.getAttributes(state)));
                    this.pendingCount = count;
                    this.sessionId = ApptimizeEvent.getSessionId(state);
                    // Reset together with sessionId so the restored id is not taken as a pending
                    // change.
                    this.pendingSessionId = this.sessionId;
                }
            } catch (JSONException e2) {
                ApptimizeLogger.errorForced(EventSender.TAG, strings[0], e2);
            } finally {
                reader.endTransaction();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    private void updateSessionId(String newSessionId) {
        if (!this.stopped) {
            // Recorded before the capacity check so that a refused change stays pending for
            // handleResponse.
            this.pendingSessionId = newSessionId;
        } else {
            return;
        }
        // Two slots are needed. From a to b, the TitledRecord titled b still carries session a,
        // and the KeyedRecord named a carries session b.
        if (!Utils.equalsNullSafe(this.sessionId, newSessionId) && hasCapacity(2)) {
            TitledRecordBuilder sessionStart = TitledRecord.create();
            sessionStart.setTitle(newSessionId);
            EventSender.callApplyTimestamps(this.sender, sessionStart);
            dispatchEvent(sessionStart);
            String previousSessionId = this.sessionId;
            this.sessionId = newSessionId;
            KeyedRecordBuilder sessionEnd = KeyedRecord.create();
            sessionEnd.setName(previousSessionId);
            EventSender.callApplyTimestamps(this.sender, sessionEnd);
            dispatchEvent(sessionEnd);
        }
    }

    private void recordEvent(BaseQueryBuilder<?, ?> event, DeliveryMode mode) {
        this.sender.lifecycleManager.getProcessSync().checkThread();
        if (!this.stopped) {
            // Attributes are tracked even for events that are later dropped as repeats or for lack
            // of capacity.
            trackAttributes(event);
            // events of this type are dropped when they arrive twice in a row
            boolean noRepeat = event.getType() == ApptimizeEventType.NO_REPEAT;
            // With NO_REPEAT, NO_REPEAT, other, NO_REPEAT, only the second is dropped. The flag is
            // set before the capacity check, so a refused NO_REPEAT still blocks the next one.
            if (noRepeat && this.lastWasNoRepeat) {
                ApptimizeLogger.debug(EventSender.TAG, strings[7]);
            } else {
                this.lastWasNoRepeat = noRepeat;
                // Two slots are reserved because flushIfStale may dispatch a gap record ahead of
                // the event.
                if (hasCapacity(2)) {
                    flushIfStale(event);
                    dispatchEvent(event);
                    if (mode == DeliveryMode.STORED) {
                        this.sender.buffer.flush();
                    }
                }
            }
        }
    }

    private void dispatchEvent(BaseQueryBuilder<?, ?> event) {
        // Session id and monotonic time are fixed at dispatch, so held events keep their
        // recording-time values; sequence numbers are given only by sendEvent.
        event.setSessionId(this.sessionId);
        assignTimestamp(event);
        if (this.buffering) {
            this.buffer.add(event);
            return;
        }
        sendEvent(event);
    }

    private void sendEvent(BaseQueryBuilder<?, ?> event) {
        // Numbers run on from the last one, so after 41 the next is 42.
        event.setSequenceNumber(this.sequenceNumber + 1);
        this.sequenceNumber++;
        this.sender.buffer.add(event.build());
        this.pendingCount++;
    }

    private void trackAttributes(BaseQueryBuilder<?, ?> event) {
        this.sender.lifecycleManager.getProcessSync().checkThread();
        Map attributes = event.getAttributes();
        // A mismatch is only logged, and never for ATTRIBUTES_UPDATE events; in every case the new
        // map becomes the reference.
        if (this.lastAttributes != null && !AttributeMaps.sameContents(attributes, this.lastAttributes)
            && event.getType() != ApptimizeEventType.ATTRIBUTES_UPDATE) {
            ApptimizeLogger.errorQuiet(EventSender.TAG, strings[1]);
        }
        this.lastAttributes = attributes;
    }

    private boolean hasCapacity(int needed) {
        int size = this.pendingCount + this.buffer.size();
        // With 997 pending, 2 held and 2 needed, 1001 exceeds 1000. One overflow event with index
        // 999 is dispatched past the cap, the flag is set and false is returned, and later calls
        // return false with no new marker.
        if (!this.overflowed && size + needed <= 1000) {
            return true;
        }
        if (this.overflowed) {
            return false;
        }
        IntValueEventBuilder overflowEvent = IntValueEvent.create();
        EventSender.callApplyTimestamps(this.sender, overflowEvent);
        overflowEvent.setIndex(size);
        dispatchEvent(overflowEvent);
        this.overflowed = true;
        return false;
    }

    private void flushIfStale(BaseQueryBuilder<?, ?> event) {
        // An event at least 60000 ms behind the last assigned time gets a gap record first, for
        // example 140000 after 200000.
        if (event.getClientTime() <= this.lastTimestamp - 60000) {
            sendGapRecord(event.getClientTime(), event.getReferenceTime());
        }
    }

    private void assignTimestamp(BaseQueryBuilder<?, ?> event) {
        // With a last time of 1000, client time 1500 is kept, while 900 becomes 1001.
        if (event.getClientTime() > this.lastTimestamp) {
            event.setMonotonicTime(event.getClientTime());
            this.lastTimestamp = event.getClientTime();
            return;
        }
        event.setMonotonicTime(this.lastTimestamp + 1);
        this.lastTimestamp++;
    }

    private void sendGapRecord(long gapStart, long gapEnd) {
        if (!this.stopped) {
            TimingEventBuilder gapEvent = TimingEvent.create();
            EventSender.callApplyUserKey(this.sender, gapEvent);
            gapEvent.setClientTime(gapStart);
            gapEvent.setReferenceTime(gapEnd);
            gapEvent.setSenderStartTime(this.sender.startTime);
            // The delay keeps the old last time plus one. Pulling lastTimestamp back below
            // gapStart lets the gap event take 140000 and the event after it 140001, from 200000
            // earlier.
            long delay = this.lastTimestamp + 1;
            this.lastTimestamp = gapStart - 1;
            gapEvent.setDelay(delay).setInterval(gapStart);
            dispatchEvent(gapEvent);
        }
    }

    public void handleResponse(List<JSONObject> list, HttpURLConnection connection) {
        this.sender.lifecycleManager.getProcessSync().checkThread();
        // An empty list changes nothing.
        if (list.size() != 0) {
            // Saved so the overflow flag can be put back if the transaction does not commit.
            boolean wasOverflowed = this.overflowed;
            StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
            boolean committed = false;
            try {
                EventStore store = this.sender.storeProvider.provide();
                // Locking the sender's buffer keeps the drain, the commit and the clear together
                // for any code that also locks it.
                synchronized (this.sender.buffer) {
                    EventSink sink = store.createEventSender();
                    try {
                        sink.uploadJson(list);
                        // Provisional count of stored plus buffered events; reaching zero lifts
                        // the overflow block before the capacity check below.
                        this.pendingCount = sink.count() + this.sender.buffer.size();
                        if (this.pendingCount == 0) {
                            this.overflowed = false;
                        }
                        if (hasCapacity(1)) {
                            dispatchEvent(buildServerTimeEvent(list, connection));
                        }
                        // A session change refused earlier for lack of capacity is retried here.
                        if (!Utils.equalsNullSafe(this.pendingSessionId, this.sessionId)) {
                            updateSessionId(this.pendingSessionId);
                        }
                        this.sender.buffer.drainTo(sink);
                        sink.markSuccessful();
                        committed = true;
                    } finally {
                        sink.endTransaction();
                        // The buffer is cleared only after a commit; on failure its events remain
                        // and the overflow flag reverts. Either way the count is then reread from
                        // the store.
                        if (committed) {
                            this.sender.buffer.clear();
                        } else {
                            this.overflowed = wasOverflowed;
                        }
                        this.pendingCount = this.sender.countStoredEvents();
                    }
                }
            } finally {
                StrictMode.setThreadPolicy(oldPolicy);
            }
        }
    }

    private BaseQueryBuilder<?, ?> buildServerTimeEvent(List<JSONObject> list,
                                                    HttpURLConnection connection) {
        this.sender.lifecycleManager.getProcessSync().checkThread();
        // -1 marks a value that could not be read, and the same applies to serverTime below.
        long firstSequence = -1;
        long lastSequence = -1;
        try {
            firstSequence = ApptimizeEvent.getSequenceNumber(list.get(0));
            lastSequence = ApptimizeEvent.getSequenceNumber(list.get(list.size() - 1));
        } catch (JSONException e) {
            ApptimizeLogger.errorForced(EventSender.TAG, strings[5], e);
        }

        long serverTime = -1;
        String headerField = connection.getHeaderField(strings[4]);
        if (headerField != null) {
            try {
                // A parse failure leaves serverTime at -1 and is logged with the header's text.
                serverTime = new SimpleDateFormat(strings[6]).parse(headerField).getTime();
            } catch (ParseException e2) {
                ApptimizeLogger.error(EventSender.TAG, strings[2] + headerField, e2);
            }
        } else {
            ApptimizeLogger.info(EventSender.TAG, strings[3]);
        }

        TimestampRecordBuilder serverTimeEvent = TimestampRecord.create();
        EventSender.callApplyTimestamps(this.sender, serverTimeEvent);
        return serverTimeEvent.setServerTime(serverTime).setFirstSequence(firstSequence).setLastSequence(lastSequence);
    }

    @Override
    public void requestFlush() {
        this.sender.executor.execute(new BufferingTask(this));
    }

    @Override
    public void enqueueFilteredFlush(Set<EventCategory> categories) {
        this.sender.executor.execute(new BufferReleaseTask(this, categories));
    }

    private void flushFiltered(Set<EventCategory> categories) {
        // Acts only while buffering, and clears the flag first so later events go straight to
        // sendEvent.
        if (this.buffering) {
            this.buffering = false;
            for (BaseQueryBuilder next : this.buffer) {
                EventCategory category = next.getCategory();
                // Uncategorised events always pass. Categorised ones pass only if listed, so with
                // {A}, A and null are sent and B is dropped when the buffer is cleared.
                if (category != null && !categories.contains(category)) {
                    continue;
                }
                sendEvent(next);
            }
            this.buffer.clear();
            this.sender.buffer.flush();
        }
    }

    private void ensureHandlerThread() {
        // Does nothing unless EventSender.enabled; the handler and its thread are created once and
        // reused.
        if (EventSender.enabled) {
            if (this.handler == null) {
                LooperThread looperThread = new LooperThread(this);
                looperThread.start();
                this.handler = new Handler(looperThread.getLooper());
            }
            // The caller blocks on the latch given to the posted task, and an interrupt ends the
            // wait early.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            this.handler.post(new HandlerSyncTask(this, countDownLatch));
            try {
                countDownLatch.await();
            } catch (InterruptedException ignored) {
            }
        }
    }

    static void callEnsureHandlerThread(EventBatchManager manager) {
        manager.ensureHandlerThread();
    }

    /**
     * Returns the live reference, so changes made through it affect beginFlush and endFlush.
     */
    static AtomicReference getFlushLatch(EventBatchManager manager) {
        return manager.flushLatch;
    }

    static void callUpdateSessionId(EventBatchManager manager, String newSessionId) {
        manager.updateSessionId(newSessionId);
    }

    static void callRecordEvent(EventBatchManager manager, BaseQueryBuilder<?, ?> event, DeliveryMode mode) {
        manager.recordEvent(event, mode);
    }

    static void callRestoreState(EventBatchManager manager) {
        manager.restoreState();
    }

    /**
     * Returns the value it stored.
     */
    static boolean setBuffering(EventBatchManager manager, boolean buffering) {
        manager.buffering = buffering;
        return buffering;
    }

    static void callFlushFiltered(EventBatchManager manager, Set categories) {
        manager.flushFiltered(categories);
    }

    static EventPipeline getDelegate(EventBatchManager manager) {
        return manager.delegate;
    }
}
