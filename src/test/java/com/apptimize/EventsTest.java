/*
 * Builds the event pipeline by hand, an EventDatabaseHelper provider feeding a PendingEventBuffer
 * through an EventSender, and checks what reaches the buffer. events() waits for the shared
 * scheduler to run the work queued so far, then copies the buffer's private pending list, so every
 * assertion sees a settled snapshot. The tests cover the SDK start joining this pipeline, ids,
 * times, attributes and session ids stamped on events, clock jumps, the pending cap, flushing and
 * category filters, pausing and stopping the sender, and diagnostics forwarded once a sink is set.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The event pipeline: EventSender -> EventBatchManager -> PendingEventBuffer, assembled as Apptimize.start joins it.
 * The event database's name, SQL and JSON keys are hidden (blank) strings: SQLiteOpenHelper cannot open a database
 * named "", so nothing reaches SQLite; these tests read the events the pipeline hands to the buffer in front of it.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /**
     * The Robolectric application; the provider is built on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    LifecycleManager lm;
    Store store;
    PendingEventBuffer buffer;
    EventSender sender;

    @Before
    public void setUp() {
        lm = new ClientFactory().get();
        lm.start();
        store = new Store();
        // A one-thread pool backs the provider, while the buffer and sender run their work on
        // SharedExecutors.scheduler, the executor events() waits on.
        Provider provider = EventDatabaseHelper.getInstance(app, Environment.PRIMARY,
                (ThreadPoolExecutor) Executors.newFixedThreadPool(1));
        buffer = PendingEventBuffer.start(provider, lm, SharedExecutors.scheduler);
        sender = new EventSender(provider, store, lm, buffer, new ExecutorWrapper(SharedExecutors.scheduler));
    }

    // The events the pipeline has handed to the buffer so far, once the event thread is idle.
    @SuppressWarnings("unchecked")
    static List<ApptimizeEvent> events(PendingEventBuffer buffer) throws Exception {
        // An empty task submitted after the pipeline's queued work; waiting on its future lets
        // that earlier work run first.
        SharedExecutors.scheduler.submit(new Runnable() { public void run() { } }).get();
        // Holds the buffer's monitor while copying the pending list, so the returned list is a
        // snapshot that later events do not change.
        synchronized (buffer) {
            return new ArrayList<ApptimizeEvent>((List<ApptimizeEvent>) ReflectionHelper.findField(PendingEventBuffer.class, "pending").get(buffer));
        }
    }

    @Test
    public void theStartJoinsThePipelineAndItsEventsCarryTheSession() throws Exception {
        // Clears the static SDK instance and forces the enabled state so the start builds a fresh
        // instance.
        Apptimize.instance = null;
        Apptimize.disabled = false;
        Config.stateOverride = SdkState.ENABLED;
        com.apptimize.stubs.StubServer stub = new com.apptimize.stubs.StubServer();
        try {
            Apptimize sdk = ResultsTest.start(app, stub);
            sdk.hookOwner.track("e", EventCategory.METHOD_CALL, new HashMap<String, String>());
            sdk.lifecycleManager.getRecorder().recordEvent(EventType.SDK_DISABLED);
            List<ApptimizeEvent> events = events(sdk.eventSender.buffer);
            assertTrue(events.size() >= 2);
            assertNotNull(sdk.dashboardClient.sessionId);
            // Both the hooked track call and the recorded SDK_DISABLED diagnostic land in the
            // sender's buffer, and the last event carries the dashboard client's session id.
            assertEquals(sdk.dashboardClient.sessionId, events.get(events.size() - 1).sessionId);
        } finally {
            stub.stop();
            // Always puts the state override back, even when an assertion fails.
            Config.stateOverride = SdkState.NONE;
        }
    }

    @Test
    public void trackedEventsAreStampedAndANewSessionWritesItsBoundary() throws Exception {
        Map<String, Object> attributes = Collections.<String, Object>singletonMap("plan", "gold");
        // Attributes set on the store are stamped onto every event below.
        store.setEvaluation(null, attributes, null, null, null);
        sender.updateSessionId("s1");
        sender.trackPayload("a", new HashMap<String, Object>());
        sender.sendPing();
        sender.updateSessionId("s1");

        List<ApptimizeEvent> events = events(buffer);
        // Four calls leave four events; only the first, written before the session id took effect,
        // has no session id.
        assertEquals(4, events.size());
        assertTrue(events.get(0) instanceof TitledRecord);
        assertTrue(events.get(1) instanceof KeyedRecord);
        assertTrue(events.get(2) instanceof PropertiesEvent);
        assertTrue(events.get(3) instanceof NoopRecord);
        assertNull(events.get(0).sessionId);
        for (int i = 0; i < 4; i++) {
            ApptimizeEvent e = events.get(i);
            // Ids count up from 1 in dispatch order, and every event carries the sender's start
            // time and the store's attributes.
            assertEquals(i + 1, e.id);
            assertEquals(sender.startTime, e.senderStartTime);
            assertEquals(attributes, e.attributes);
            if (i > 0) {
                assertEquals("s1", e.sessionId);
                // Monotonic time strictly increases from each event to the next.
                assertTrue(e.monotonicTime > events.get(i - 1).monotonicTime);
            }
        }
    }

    @Test
    public void aClockJumpWritesItsGapRecord() throws Exception {
        long now = System.currentTimeMillis();
        sender.dispatch(NoopRecord.create().setClientTime(now), DeliveryMode.BUFFERED);
        sender.dispatch(NoopRecord.create().setClientTime(now - 30000), DeliveryMode.BUFFERED);
        sender.dispatch(NoopRecord.create().setClientTime(now - 120000), DeliveryMode.BUFFERED);

        List<ApptimizeEvent> events = events(buffer);
        assertEquals(4, events.size());
        // A record dated 30 s back still gets a later monotonic time than the one before it.
        assertTrue(events.get(1) instanceof NoopRecord && events.get(1).monotonicTime > events.get(0).monotonicTime);
        // The record dated 120 s back is preceded by a TimingEvent, giving four events from three
        // dispatches.
        assertTrue(events.get(2) instanceof TimingEvent);
        // That record keeps its own earlier time: its monotonic time is at most now - 119999 ms.
        assertTrue(events.get(3).monotonicTime <= now - 119999);
    }

    @Test
    public void thePendingCapHolds() throws Exception {
        for (int i = 0; i < 1005; i++) {
            sender.sendPing();
        }
        List<ApptimizeEvent> events = events(buffer);
        // 1005 pings leave exactly 1000 pending; the last slot holds an IntValueEvent while the
        // slot before it is still a ping's NoopRecord.
        assertEquals(1000, events.size());
        assertTrue(events.get(999) instanceof IntValueEvent && events.get(998) instanceof NoopRecord);
    }

    @Test
    public void flushingBuffersEventsAndTheFilterDropsOtherCategories() throws Exception {
        sender.flush();
        sender.trackEvent("m", EventCategory.METHOD_CALL, new HashMap<String, Object>());
        sender.trackPayload("p", new HashMap<String, Object>());
        // After flush, tracked events are held back and nothing reaches the buffer.
        assertTrue(events(buffer).isEmpty());

        // An empty filter releases the held events but drops the METHOD_CALL one, leaving only the
        // payload's PropertiesEvent.
        sender.applyFilter(Collections.<EventCategory>emptySet());
        List<ApptimizeEvent> events = events(buffer);
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof PropertiesEvent);

        sender.flush();
        sender.trackEvent("m", EventCategory.METHOD_CALL, new HashMap<String, Object>());
        // Allowing METHOD_CALL lets the next held event through, as a KeyedMapRecord after the
        // earlier event.
        sender.applyFilter(Collections.singleton(EventCategory.METHOD_CALL));
        assertTrue(events(buffer).get(1) instanceof KeyedMapRecord);
    }

    @Test
    public void pausingHoldsTheEventThreadUntilResumed() throws Exception {
        sender.pause();
        try {
            sender.sendPing();
            Thread.sleep(100);
            synchronized (buffer) {
                // Reads the field directly, because events() would wait on the event thread that
                // the pause is holding.
                assertEquals(0, ((List<?>) ReflectionHelper.findField(PendingEventBuffer.class, "pending").get(buffer)).size());
            }
        } finally {
            sender.resume();
        }
        // After resume, the ping held during the pause reaches the buffer.
        assertEquals(1, events(buffer).size());
    }

    @Test
    public void stoppedSenderDropsEvents() throws Exception {
        sender.stop();
        sender.sendPing();
        // A stopped sender drops the ping instead of queuing it.
        assertTrue(events(buffer).isEmpty());
    }

    @Test
    public void diagnosticsAreRecordedOnceAndForwardedOnceTheSinkIsSet() throws Exception {
        EventRecorder recorder = lm.getRecorder();
        recorder.recordEvent(EventType.FETCH);
        // A diagnostic recorded before a sink is set is not forwarded, not even once the sink
        // arrives.
        assertTrue(events(buffer).isEmpty());
        recorder.setSink(sender);
        recorder.recordEvent(EventType.FETCH);
        recorder.recordError(EventType.JSON_ERROR, new Exception("x"));
        List<ApptimizeEvent> events = events(buffer);
        assertEquals(2, events.size());
        // Once the sender is the sink, the FETCH event and the JSON_ERROR both arrive, each as a
        // PropertiesEvent.
        assertTrue(events.get(0) instanceof PropertiesEvent && events.get(1) instanceof PropertiesEvent);
    }
}
