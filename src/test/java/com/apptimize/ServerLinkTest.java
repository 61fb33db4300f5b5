/*
 * Starts the SDK once per test against a StubServer that serves a fixed configuration, with device
 * pairing turned off. The tests then drive three parts of the running SDK directly: its
 * configuration fetcher, an event uploader built on the SDK's sender, and an ExperimentManager for
 * URL lists. Assertions read the stub's request log through the start and end of its last line,
 * the stub's recorded uploads, and the configuration the fetcher holds. Error cases use failNext
 * for HTTP error codes and stop for an unreachable server, and they check that the held data
 * survives each failure.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.apptimize.stubs.StubServer;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The server link of the running SDK against the stub server: configuration, results upload, URL lists, and their errors.
@RunWith(RobolectricTestRunner.class)
public class ServerLinkTest {
    private static final String KEY = "00000000-0000-4000-8000-000000000002";
    /**
     * Compact JSON, so the held data's toString() matches this text character for character when
     * the fetcher keeps what it downloaded.
     */
    private static final String CONFIG = "{\"\":[1,2]}";
    private Application app;
    private StubServer stub;
    private ConfigFetcher fetcher;

    @Before
    public void setUp() throws Exception {
        stub = new StubServer();
        stub.setConfig(KEY, CONFIG);
        app = RuntimeEnvironment.getApplication();
        Apptimize.instance = null;
        Apptimize.disabled = false;
        Config.stateOverride = SdkState.ENABLED;
        ApptimizeOptions options = new ApptimizeOptions();
        options.setServerUrl(stub.getBaseUrl());
        options.setDevicePairingEnabled(false);
        Apptimize.start(app, KEY, options);
        fetcher = Apptimize.instance.configFetcher;
        // Waits for the download queued by start, so each test begins with the startup fetch
        // already finished.
        drain();
    }

    @After
    public void tearDown() {
        Config.stateOverride = SdkState.NONE;
        stub.stop();
    }

    // Waits until the tasks queued on the SDK's executor so far (and those they queue) have run.
    private static void drain() throws Exception {
        for (int i = 0; i < 3; i++) {
            SharedExecutors.scheduler.submit(new Runnable() {
                public void run() {
                }
            }).get();
        }
    }

    private String held() {
        return fetcher.loader.getData().toString();
    }

    private String lastRequest() {
        List<String> log = stub.getLog();
        // The newest entry of the stub's log. With an empty log this throws instead of returning.
        return log.get(log.size() - 1);
    }

    @Test
    public void theStartDownloadsTheConfigWhichIsNotDownloadedAgainWhileItsEtagHolds() throws Exception {
        assertTrue(fetcher.lastFetchSucceeded);
        assertEquals(CONFIG, held());
        assertTrue(lastRequest().startsWith("GET /" + KEY));
        // The code reads the ETag under its hidden (blank) header name, so it keeps none: give it the server's one.
        assertNull(fetcher.etag);
        // The stub's own tag for this body makes the next fetch conditional. The 304 in the log
        // shows the server answered "not modified", and the held data stays the same.
        fetcher.etag = StubServer.etagOf(CONFIG);
        fetcher.fetch().get();
        assertTrue(lastRequest().endsWith(" 304"));
        assertTrue(fetcher.lastFetchSucceeded);
        assertEquals(CONFIG, held());
        // The new body no longer matches the stored tag, so the stub answers in full and the held
        // configuration changes.
        stub.setConfig(KEY, "{\"\":3}");
        fetcher.fetch().get();
        assertEquals("{\"\":3}", held());
    }

    @Test
    public void configErrorsKeepTheHeldConfig() throws Exception {
        // A body that does not parse marks the fetch as failed.
        stub.setConfig(KEY, "{not json");
        fetcher.fetch().get();
        assertFalse(fetcher.lastFetchSucceeded);
        stub.setConfig(KEY, "{}");
        // The stub fails only the next request, with status 500, which the client records as
        // FAILED.
        stub.failNext(1, 500);
        fetcher.fetch().get();
        assertFalse(fetcher.lastFetchSucceeded);
        assertEquals(RequestResult.FAILED, fetcher.client.lastResult.get());
        // With the server stopped there is no HTTP answer, and the client records FINISHED rather
        // than FAILED. After all three failures the configuration from the start is still held.
        stub.stop();
        fetcher.fetch().get();
        assertFalse(fetcher.lastFetchSucceeded);
        assertEquals(RequestResult.FINISHED, fetcher.client.lastResult.get());
        assertEquals(CONFIG, held());
    }

    // The event database's name is a hidden (blank) string, so the store cannot open here: the uploader gets the stored
    // events and gives the answer back through EventSender's two hooks, which stand for the store.
    private final List<JSONObject> stored = new ArrayList<JSONObject>();
    private final List<String> serverDates = new ArrayList<String>();

    private EventUploader uploader() throws Exception {
        // Each call adds one stored event {"":1}, so a test that calls this once has exactly one
        // event to send.
        stored.add(new JSONObject().put("", 1));
        EventSender s = Apptimize.instance.eventSender;
        // Reuses the running sender's provider, buffer and executor, and overrides only the two
        // store hooks.
        EventSender sender = new EventSender(s.storeProvider, Apptimize.instance.store, s.lifecycleManager, s.buffer, s.executor) {
            @Override
            protected List<JSONObject> readStoredEvents() {
                // Returns a copy, so the removeAll in uploadEvents does not change the list the
                // uploader is holding.
                return new ArrayList<JSONObject>(stored);
            }

            @Override
            protected void uploadEvents(List<JSONObject> events, HttpURLConnection connection) {
                // Removing what was sent leaves stored empty only after an accepted upload. The
                // Date header shows that a real HTTP answer came back.
                stored.removeAll(events);
                serverDates.add(connection.getHeaderField("Date"));
            }
        };
        return new EventUploader(Apptimize.connectionManager, sender, SharedExecutors.scheduler);
    }

    @Test
    public void storedEventsAreUploadedAndTheAnswerHandedBack() throws Exception {
        EventUploader uploader = uploader();
        uploader.onSessionEnd();
        drain();
        // The upload body is a JSON array of the stored events, here the single {"":1}.
        assertEquals(Collections.singletonList("[{\"\":1}]"), stub.getUploads());
        assertTrue(stored.isEmpty());
        assertEquals(1, serverDates.size());
        assertTrue(serverDates.get(0) != null);
    }

    @Test
    public void aFailedUploadIsRetriedAfterTheBackOffDelayAndNotWhenTheServerIsDown() throws Exception {
        EventUploader uploader = uploader();
        // One 503 sets the delay to RetryDelay.FIRST. After waiting that delay plus 500 ms the
        // retry gets 200, and the delay returns to 0.
        stub.failNext(1, 503);
        uploader.run();
        assertTrue(lastRequest().endsWith(" 503"));
        assertEquals(RetryDelay.FIRST, uploader.delay.getDelay());
        Thread.sleep(RetryDelay.FIRST + 500);
        drain();
        assertTrue(lastRequest().endsWith(" 200"));
        assertEquals(0, uploader.delay.getDelay());
        assertTrue(stored.isEmpty());
        stored.add(new JSONObject().put("", 2));
        // With the server down, no delay is set and the new event stays stored, so no retry is
        // planned.
        stub.stop();
        uploader.run();
        assertEquals(0, uploader.delay.getDelay());
        assertEquals(1, stored.size());
    }

    // ExperimentManager fetches again the URL lists it holds when it is refreshed.
    @Test
    public void urlListsAreFetchedForTargetingAndFailuresKeepTheHeldOnes() throws Exception {
        stub.putFile("lists/a.json", "[\"x\",\"y\"]".getBytes());
        stub.putFile("lists/bad.json", "{".getBytes());
        String good = stub.getBaseUrl() + "lists/a.json";
        String bad = stub.getBaseUrl() + "lists/bad.json";
        String missing = stub.getBaseUrl() + "lists/missing.json";
        // Uses the real database helper with a one-thread pool. newFixedThreadPool returns a
        // ThreadPoolExecutor, so the cast holds.
        Provider provider = EventDatabaseHelper.getInstance(app, Environment.PRIMARY, (ThreadPoolExecutor) Executors.newFixedThreadPool(1));
        ExperimentManager manager = new ExperimentManager(provider, Apptimize.instance.lifecycleManager, Apptimize.connectionManager, null, SharedExecutors.scheduler);
        Set<String> old = Collections.singleton("old");
        for (String url : Arrays.asList(good, bad, missing)) {
            // Every URL starts with {"old"}, so any set that stays unchanged shows a failed fetch.
            manager.putRule(url, old);
        }
        manager.refresh();
        drain();
        assertEquals(new HashSet<String>(Arrays.asList("x", "y")), manager.getRules().get(good));
        // Invalid JSON and a missing file both keep the seeded set. Only the good URL gets its new
        // list.
        assertEquals(old, manager.getRules().get(bad));
        assertEquals(old, manager.getRules().get(missing));
    }
}
