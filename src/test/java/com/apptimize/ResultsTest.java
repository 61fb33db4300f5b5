/*
 * Runs the SDK end to end against a StubServer and also drives single components (EventProcessor,
 * StateTracker, StateManager, ExperimentManager, ConfigPoller) directly. Each test begins with the
 * static SDK instance and its flags cleared and the SDK state forced to enabled, and tearDown puts
 * the override back to NONE so no state leaks between tests. The shared helpers start, settle and
 * awaitResult start the SDK at the stub URL, wait out queued background work, and poll until the
 * result store holds a value. StartTest calls settle as well. The EventProcessor tests build the
 * processor around a session, a listener and an observer that the test owns, so a test can change
 * what the listener reports and read what the observer received.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import com.apptimize.stubs.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The results pipeline: configuration -> EventProcessor -> result (Store), the experiment state, URL lists, the
 * SDK state, persistence and polling. The configuration's JSON keys are hidden (blank), so a downloaded
 * configuration can carry only its version: no experiment, variant or value can be formed from it, and these
 * tests check what the code does with such configurations.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    /**
     * The key has UUID form. StateManager keeps the configured state for a key that is not a UUID,
     * so the rollout branch of the state logic is reached only with a key shaped like this one.
     */
    static final String KEY = "00000000-0000-4000-8000-000000000007";
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton makes start build a new SDK. With an instance already present, a
        // second start returns that same instance, as StartTest shows.
        Apptimize.instance = null;
        Apptimize.disabled = false;
        Apptimize.offline = false;
        Apptimize.connectionManager = null;
        // Forcing the state lets start run whatever the rollout decides. tearDown resets the
        // override to NONE so later tests see the state as configured.
        Config.stateOverride = SdkState.ENABLED;
        stub = new StubServer();
    }

    @After
    public void tearDown() {
        stub.stop();
        Config.stateOverride = SdkState.NONE;
    }

    /**
     * Every request of the started SDK goes to the stub's base URL. The non-null check fails at
     * once if the state check blocked the start.
     */
    static Apptimize start(Application app, StubServer stub) {
        ApptimizeOptions options = new ApptimizeOptions();
        options.setServerUrl(stub.getBaseUrl());
        Apptimize.start(app, KEY, options);
        assertNotNull(Apptimize.instance);
        return Apptimize.instance;
    }

    // Lets the SDK's two threads (shared executor, EventProcessor's drain) finish what they were given.
    static void settle() throws Exception {
        // Waiting on a submitted no-op returns only after the tasks queued before it on that
        // thread have run. Three rounds also cover work that one thread hands to the other and
        // back.
        for (int i = 0; i < 3; i++) {
            SharedExecutors.scheduler.submit(new Runnable() { public void run() { } }).get();
            ApptimizeThread.executor.submit(new Runnable() { public void run() { } }).get();
            Dispatcher.flush();
        }
    }

    static ExperimentData awaitResult(Apptimize sdk) throws Exception {
        // Polls at most 100 times with 20 ms sleeps, so about two seconds plus settle time pass
        // before the assertion below reports a missing result.
        for (int i = 0; i < 100 && sdk.store.getCurrent() == null; i++) {
            settle();
            Thread.sleep(20);
        }
        assertNotNull(sdk.store.getCurrent());
        return sdk.store.getCurrent();
    }

    private static Check check(int version) throws Exception {
        // Builds the JSON text {"":version}. Because the code reads its keys as blank, the version
        // is the only field this input can carry. For example, check(5) parses {"":5} and
        // getVersion() then yields 5.
        return Check.fromJson(new JSONObject("{\"\":" + version + "}"), null);
    }

    @Test
    public void downloadedConfigurationBecomesTheResultAndAnUnchangedResultIsNotPostedAgain() throws Exception {
        // Records every enroll or unenroll callback. The list stays empty because a configuration
        // that carries only a version forms no variant to enroll in.
        final List<Object> told = new ArrayList<>();
        Apptimize.setUnenrollmentListener(new UnenrollmentListener() {
            public void onUnenrolled(Event variant, Apptimize.UnenrollmentReason reason) { told.add(reason); }
            public void onEnrolled(Event variant) { told.add(variant); }
        });
        stub.setConfig(KEY, "{\"\":3}");
        Apptimize sdk = start(app, stub);
        ExperimentData first = awaitResult(sdk);
        assertEquals(3, first.getRoot().getVersion());
        assertTrue(first.getVariants().isEmpty() && first.getActiveIds().isEmpty());
        assertTrue(told.isEmpty());

        // Evaluating again with an unchanged configuration must not post a new result. assertSame
        // checks identity, so even an equal but new object would fail.
        sdk.variantStore.evaluate();
        settle();
        assertSame(first, sdk.store.getCurrent());

        stub.setConfig(KEY, "{\"\":4}");
        // get() blocks until the download is done, and settle then lets the processor turn version
        // 4 into the new current result.
        sdk.configFetcher.fetch().get();
        settle();
        assertEquals(4, sdk.store.getCurrent().getRoot().getVersion());
    }

    @Test
    public void configurationIsReadBackAtTheNextStart() throws Exception {
        stub.setConfig(KEY, "{\"\":5}");
        awaitResult(start(app, stub));
        // The stub is stopped before the second start, so version 5 can only come from what the
        // first run persisted.
        stub.stop();
        Apptimize.instance = null;
        Apptimize sdk = start(app, stub);
        assertEquals(5, awaitResult(sdk).getRoot().getVersion());
    }

    @Test
    public void configurationSnapshotCrossesToAnotherProcess() throws Exception {
        stub.setConfig(KEY, "{\"\":5}");
        Apptimize sdk = start(app, stub);
        awaitResult(sdk);
        // Reads the private config field of the variant store by reflection to get the snapshot
        // the SDK currently holds.
        ConfigSnapshot snapshot = ((ConfigHolder) ReflectionHelper.findField(VariantStore.class, "config").get(sdk.variantStore)).getConfig();
        // As ServiceMessenger sends it: the arguments as a Serializable in the message's bundle, parceled.
        Bundle data = new Bundle();
        // The snapshot is wrapped in an Object[] the same way ServiceMessenger sends its
        // arguments, so the array and its contents must be Serializable.
        data.putSerializable("", new Object[]{snapshot});
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(data);
        // The position is reset to the start, otherwise readBundle would read from the end of what
        // was written.
        parcel.setDataPosition(0);
        // The test class loader lets the bundle resolve the SDK's classes while deserializing. The
        // comparison below uses the JSON text, not object equality.
        Object[] args = (Object[]) parcel.readBundle(getClass().getClassLoader()).getSerializable("");
        assertEquals(snapshot.getData().toString(), ((ConfigSnapshot) args[0]).getData().toString());
    }

    // EventProcessor on its own, with the sessions, listener and observer the test holds.
    private final Session session = new Session();
    /**
     * Each entry is {ruleId, snapshot, changed}, as the observer received them, in arrival order.
     */
    private final List<Object[]> posted = new ArrayList<>();
    /**
     * When true, the listener's CACHE query swaps in a session record with a version 9 rule before
     * it answers.
     */
    private boolean newerOnCache;

    /**
     * The processor gets the test's session plus a second fresh Session, the one listener, a
     * Sampler and the app key, and it reports results only to the observer added below.
     */
    private EventProcessor processor() {
        LifecycleManager lm = new ClientFactory().get();
        lm.setAppInfo(new AppInfo(app));
        EventListener listener = new EventListener() {
            public void query(AttributeKind kind, Attribute attribute, EvalContext context, LoadCallback callback) {
                // This query only changes the session for the CACHE kind and only while the flag
                // is set. Every other query leaves the session as it is.
                if (kind == AttributeKind.CACHE && newerOnCache) {
                    session.setRecord(new SessionRecord(null, null, null, null, null, check(9), null, null, false));
                }
                // The callback is answered before query returns, so the processor never waits on
                // this listener.
                callback.onSuccess();
            }

            // Wraps the checked exception from parsing because query cannot throw it.
            private Check check(int version) {
                try {
                    return ResultsTest.check(version);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        };
        EventStore store = new EventStore() {
            // A null queue and sender and no-op writes mean nothing is stored or sent, so the
            // observer is the only place results show up.
            public EventQueue createEventQueue() { return null; }
            public EventSink createEventSender() { return null; }
            public void resetDatabase() { }
            public void add(List<Event> variants) { }
        };
        EventProcessor processor = new EventProcessor(lm, session, new Session(), Collections.singletonList(listener), store,
                new Sampler(), KEY, null, new TimeProvider());
        processor.addObserver(new Observer() {
            public void onResult(int ruleId, StateSnapshot snapshot, ExperimentData changed, Map<Integer, Integer> experiments) {
                posted.add(new Object[]{ruleId, snapshot, changed});
            }
        });
        return processor;
    }

    private static void enqueue(EventProcessor p, QueuedEventType type, int id, Check rule, boolean logging) throws Exception {
        // Enqueues one event with the given type, id, rule and logging flag, a fresh empty state
        // snapshot, an empty id set, and an EvalContext over the same rule. settle then runs it,
        // so the caller can assert straight away.
        p.enqueue(type, id, rule, false, null, null, logging, new StateSnapshot(), new HashSet<Long>(), false,
                new EvalContext(rule, null, null, null, null, null, -1), null, null);
        settle();
    }

    @Test
    public void sessionKeepsItsNewerRuleUnlessLoggingAndCacheYieldsNothingOnceANewerRuleArrived() throws Exception {
        EventProcessor p = processor();
        enqueue(p, QueuedEventType.b, 1, check(5), false);
        // Trace: version 5 arrives first, and the older version 3 without logging leaves the
        // session at 5.
        enqueue(p, QueuedEventType.b, 2, check(3), false);
        assertEquals(5, session.getRecord().getRule().getVersion());
        // With logging set, the older version 3 replaces 5. Each of the three events posts one
        // result, giving the size 3 checked below.
        enqueue(p, QueuedEventType.b, 3, check(3), true);
        assertEquals(3, session.getRecord().getRule().getVersion());
        assertEquals(3, posted.size());

        // A cache event while the session gets a newer rule posts no result.
        newerOnCache = true;
        enqueue(p, QueuedEventType.e, 4, null, false);
        Object[] last = posted.get(posted.size() - 1);
        // last[0] is the id passed to enqueue, 4 here, so this is the result for the last event.
        assertEquals(4, last[0]);
        assertNull(last[1]);
        assertNull(last[2]);
    }

    @Test
    public void stateIsKeptVersionedAndApplied() {
        StateTracker tracker = new StateTracker(null, new ClientFactory().get());
        StateRecord record = new StateRecord(7, "e");
        Map<Long, StateRecord> records = new HashMap<>();
        records.put(7L, record);
        // The first update makes version 1.
        tracker.update(records, Collections.singletonList(record));
        assertEquals(1, tracker.getState().getVersion());
        tracker.addValue("goal", 2);
        // Two additions of 2 sum to 4.0, and setting 1 then replaces that sum. The update and the
        // three value changes make four changes in all, so the version reads 4.
        tracker.addValue("goal", 2);
        assertEquals(4.0, record.trackedValues.values.get("goal"), 0);
        tracker.setValue("goal", 1);
        assertEquals(1.0, record.trackedValues.values.get("goal"), 0);
        assertEquals(4, tracker.getState().getVersion());
        tracker.removeRecord(7);
        assertTrue(record.isRemoved());

        try {
            // A snapshot whose version is -1 is refused with IllegalStateException instead of
            // being applied.
            tracker.applyState(new StateSnapshot(records, new ArrayList<StateRecord>(), -1));
            fail();
        } catch (IllegalStateException expected) {
        }
        tracker.applyState(new StateSnapshot(records, new ArrayList<StateRecord>(), 9));
        assertEquals(9, tracker.getVersion());
        // An older or the same version is not applied again.
        tracker.applyState(new StateSnapshot(records, new ArrayList<StateRecord>(), 8));
        assertEquals(9, tracker.getVersion());
        // A newer snapshot's active records take the place of those of the same variant.
        StateRecord newer = new StateRecord(7, "e");
        newer.trackedValues.setValue("goal", 5);
        tracker.applyState(new StateSnapshot(records, Collections.singletonList(newer), 10));
        // The newer record has the same constructor arguments as the held one (7, "e"), and after
        // applying version 10 it is the only active record.
        assertEquals(Collections.singletonList(newer), tracker.getState().getActiveRecords());
    }

    @Test
    public void sdkStateComesFromTheOverrideTheConfiguredStateOrTheRollout() {
        // The SUSPENDED override wins even though the configured state is NONE.
        Config.stateOverride = SdkState.SUSPENDED;
        StateManager.initialize(app, SdkState.NONE, KEY, RolloutFeature.DEFAULT);
        assertTrue(StateManager.isSuspended());
        Config.stateOverride = SdkState.NONE;
        StateManager.initialize(app, SdkState.DISABLED, KEY, RolloutFeature.DEFAULT);
        assertEquals(SdkState.DISABLED.getValue(), StateManager.getStateValue());
        // With no override, a NONE configuration and the default rollout, the SDK is running.
        StateManager.initialize(app, SdkState.NONE, KEY, RolloutFeature.DEFAULT);
        assertTrue(StateManager.isRunning());
        // The only change from the line above is this rollout, and it turns the state to DISABLED.
        StateManager.initialize(app, SdkState.NONE, KEY, new RolloutFeature(true, false));
        assertEquals(SdkState.DISABLED.getValue(), StateManager.getStateValue());
        // An app key that is no UUID keeps the configured state.
        StateManager.initialize(app, SdkState.ENABLED, "key", RolloutFeature.DEFAULT);
        assertTrue(StateManager.isEnabled());
    }

    @Test
    public void urlListsAreCachedAndFetchedAgainOnRefresh() throws Exception {
        ConnectionManager link = new ConnectionManager(stub.getBaseUrl(), KEY);
        ExperimentManager manager = new ExperimentManager(null, new ClientFactory().get(), link, null, SharedExecutors.scheduler);
        String url = stub.getBaseUrl() + "lists/a.json";
        stub.putFile("lists/a.json", "[\"x\",\"y\"]".getBytes());
        // Seeds the URL with {"old"}. The builder's groups reflect it at once, before any
        // download.
        manager.putRule(url, new HashSet<>(Arrays.asList("old")));
        assertEquals(Collections.singleton("old"), manager.newBuilder().getGroups().get(url));
        // ExperimentManager works on the shared scheduler, so settle waits for the list download
        // that refresh starts.
        manager.refresh();
        settle();
        assertEquals(new HashSet<>(Arrays.asList("x", "y")), manager.getRules().get(url));

        // A rule without URL-list conditions needs no list; the query answers at once and fetches nothing.
        assertTrue(ExperimentManager.runCheck(check(3), new EvalContext(check(3), null, null, null, null, null, 3)).isEmpty());
        final boolean[] answered = {false};
        manager.getSettings().query(AttributeKind.FETCH, check(3), new EvalContext(check(3), null, null, null, null, null, 3),
                new LoadCallback() {
                    public void onSuccess() { answered[0] = true; }
                    public void onFailure() { }
                });
        // answered is already true when query returns, which shows the callback ran synchronously.
        assertTrue(answered[0]);
    }

    @Test
    public void pollerPollsWhileInTheForegroundAndStopsOnPause() throws Exception {
        final int[] polls = {0};
        // The constructor polls once right away, so the count is 1 before any wait.
        ConfigPoller poller = new ConfigPoller(new ClientFactory().get(), new ResultCallback() {
            public void onResult(ConfigPoller result) { polls[0]++; }
            public boolean isReady() { return false; }
        });
        assertEquals(1, polls[0]);
        // After 5.4 s exactly one more poll has happened. With the first poll at about 0, the
        // interval is roughly between 2.7 s and 5.4 s: a shorter one would give two more polls,
        // and a longer one none.
        Thread.sleep(5400);
        assertEquals(2, polls[0]);
        // After onPause no poll happens during the next 5.4 s.
        poller.onPause();
        Thread.sleep(5400);
        assertEquals(2, polls[0]);
    }
}
