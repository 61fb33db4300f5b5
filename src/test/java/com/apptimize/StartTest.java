/*
 * Tests the start call, the state checks that let the SDK run or block it, the activity lifecycle
 * events reported to listeners registered with the SDK's tracker, and the kill switch. Robolectric
 * builds the activities, and the main looper's clock is advanced by hand, so the delayed session
 * end happens at exact times. The recorder writes each callback into events, and tests compare
 * that list after each step. setUp clears the static instance and the disabled flag and forces the
 * enabled state, and tearDown restores the override and stops the stub server.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.apptimize.stubs.StubServer;

/** The start call, the activity lifecycle the running SDK follows, its enable state and its kill switch. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The key has UUID form, which the state logic needs before the SDK is allowed to run.
     */
    private static final String APP_KEY = "00000000-0000-4000-8000-000000000001";

    private Application app;
    private StubServer server;
    private final List<String> events = new ArrayList<>();

    // An app-wide listener, as the SDK's own parts register with the tracker.
    private final ActivityCallbacks recorder = new ActivityCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            events.add("started");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            events.add("resumed");
        }

        @Override
        public void onSessionEnd() {
            events.add("end");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        // An empty configuration lets the started SDK download successfully without turning
        // anything on.
        server.setConfig(APP_KEY, "{}");
        app = RuntimeEnvironment.getApplication();
        Apptimize.instance = null;
        Apptimize.disabled = false;
        Config.stateOverride = SdkState.ENABLED;
    }

    @After
    public void tearDown() {
        Config.stateOverride = SdkState.NONE;
        server.stop();
    }

    private ApptimizeOptions options() {
        ApptimizeOptions options = new ApptimizeOptions();
        options.setServerUrl(server.getBaseUrl());
        return options;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given milliseconds and runs every task that is
        // due by then, including the delayed session end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startRunsTheSdkOnce() {
        Apptimize.start(app, APP_KEY, options());
        Apptimize sdk = Apptimize.instance;
        assertNotNull(sdk);
        assertTrue(sdk.lifecycleManager.isStarted());
        // Both checks take a string argument, here blank.
        assertTrue(Apptimize.checkStarted(""));
        assertFalse(Apptimize.isDisabled(""));

        // A second start with the SDK already running returns without replacing the instance.
        Apptimize.start(app, APP_KEY, options());
        assertSame(sdk, Apptimize.instance);
    }

    @Test
    public void sdkFollowsTheAppsActivities() {
        Apptimize.start(app, APP_KEY, options());
        Apptimize.instance.tracker.create(recorder);
        // setup() runs create, start and resume, yet only "started" is recorded: this first resume
        // of a session reaches no listener.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(List.of("started"), events);

        // Going from one activity to the next keeps the session.
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        idle(1000);
        assertEquals(List.of("started"), events);

        // The session ends a moment after the last activity stops, and the app comes back resumed.
        second.pause().stop();
        // 599 ms after the last stop there is still no end, and one more millisecond brings it, so
        // the end is posted 600 ms after the stop.
        idle(599);
        assertEquals(List.of("started"), events);
        idle(1);
        assertEquals(List.of("started", "end"), events);
        // Coming back after the session end is reported as "resumed".
        second.start().resume();
        assertEquals(List.of("started", "end", "resumed"), events);

        // Coming back within the delay is no new session.
        second.pause().stop();
        second.start().resume();
        idle(1000);
        assertEquals(List.of("started", "end", "resumed"), events);
    }

    @Test
    public void listenerThatJoinsLateLearnsTheCurrentState() {
        Apptimize.start(app, APP_KEY, options());
        // The activity is already started when the listener registers, and create replays
        // "started" to it.
        Robolectric.buildActivity(Activity.class).setup();
        Apptimize.instance.tracker.create(recorder);
        assertEquals(List.of("started"), events);
    }

    @Test
    public void activityOnScreenAtStartIsReplayed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The running activity itself is the context passed to start. idle(0) runs posted tasks
        // without moving the clock, and the replay appears only after that.
        Apptimize.start(activity, APP_KEY, options());
        Apptimize.instance.tracker.create(recorder);
        idle(0);
        assertEquals(List.of("started"), events);
    }

    @Test
    public void stateDecidesWhetherTheSdkRuns() {
        Config.stateOverride = SdkState.SUSPENDED;
        Apptimize.start(app, APP_KEY, options());
        assertNull(Apptimize.instance);
        // The blocked start leaves the SDK reporting itself disabled.
        assertTrue(Apptimize.isDisabled(""));

        // The flag is cleared before each new try, so the previous blocked start does not decide
        // this one.
        Apptimize.disabled = false;
        Config.stateOverride = SdkState.DISABLED;
        Apptimize.start(app, APP_KEY, options());
        assertNull(Apptimize.instance);
        assertFalse(Apptimize.checkStarted(""));

        // A key that is no UUID leaves the state as configured: the SDK does not run.
        Apptimize.disabled = false;
        Config.stateOverride = SdkState.ENABLED;
        // An empty key is not a UUID, so the forced ENABLED state is kept and the SDK does not
        // run.
        Apptimize.start(app, "", options());
        assertNull(Apptimize.instance);

        Apptimize.disabled = false;
        Config.stateOverride = SdkState.RUNNING;
        Apptimize.start(app, APP_KEY, options());
        assertNotNull(Apptimize.instance);
    }

    @Test
    public void killSwitchStopsTheSdkAndKeepsItOff() throws Exception {
        Apptimize.start(app, APP_KEY, options());
        Apptimize sdk = Apptimize.instance;
        sdk.tracker.create(recorder);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

        // The server's list names this device (the code's keys and label are blank).
        sdk.stopCheck.applyJsonConfig(new JSONObject().put("", true));
        assertTrue(Apptimize.isDisabled(""));
        assertFalse(sdk.lifecycleManager.isStarted());
        activity.pause().stop();
        idle(1000);
        assertEquals(List.of("started"), events);

        // The next run of the app remembers it.
        Apptimize.instance = null;
        Apptimize.disabled = false;
        // The kill switch was kept in storage, so this fresh start is blocked even with the flag
        // cleared.
        Apptimize.start(app, APP_KEY, options());
        assertNull(Apptimize.instance);
    }

    @Test
    public void killSwitchOfTheRestoredConfigurationStopsTheNextStart() throws Exception {
        // The downloaded configuration turns the kill switch on for this device (the code's keys and label are blank).
        server.setConfig(APP_KEY, "{\"\":true}");
        Apptimize.start(app, APP_KEY, options());
        // Waits up to 200 × 20 ms = 4 s for the downloaded configuration to turn the disabled flag
        // on.
        for (int i = 0; i < 200 && !Apptimize.disabled; i++) {
            Thread.sleep(20);
        }
        assertTrue(Apptimize.disabled);
        // The log length before the restart. An equal length afterwards shows the blocked start
        // sent no request.
        int fetches = server.getLog().size();

        Apptimize.instance = null;
        Apptimize.disabled = false;
        Apptimize.start(app, APP_KEY, options());
        // Runs the SDK's queued work first, so a fetch queued by the blocked start would already
        // show up in the log.
        ResultsTest.settle();
        assertNull(Apptimize.instance);
        assertTrue(Apptimize.isDisabled(""));
        assertEquals(fetches, server.getLog().size());
    }
}
