/*
 * Drives the SDK's dashboard link end to end against a local StubDashboard server: the pairing
 * token's expiry and renewal, the comebacks that show the token, the channel that opens once the
 * server knows the token, queued events and variables, the refresh command, offline mode and
 * malformed commands. setUp fakes a running process for this package and clears static SDK state;
 * start boots the SDK with a counting command handler and a live activity; cycleApp sends the app
 * to the background and back; tearDown pauses the client and stops the server.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.apptimize.stubs.StubDashboard;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The live link to the dashboard after the SDK's start, against the dashboard stand-in (StubDashboard).
 * The code's preference keys and message names are its hidden (blank) strings: the pairing token and its expiry share
 * one preference slot, and every command name is "" (the first name handleMessage tests: refresh).
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Fixed app key; the server pairs tokens under it and its channel path is what channelPolled
     * looks for in the request log.
     */
    private static final String KEY = "00000000-0000-4000-8000-000000000009";
    private Application app;
    private StubDashboard dashboard;
    private ActivityController<Activity> activity;
    /**
     * Counts the refresh commands that reach the handler installed by start.
     */
    private final AtomicInteger refreshes = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService("", am);
        // The activity manager reports a single running process, this package at the test's own
        // pid, before the SDK starts.
        shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
                android.os.Process.myPid(), new String[]{app.getPackageName()})));
        // Clears ThreadUtil's static debuggable field so no value from an earlier test carries
        // over.
        Field debuggable = ThreadUtil.class.getDeclaredField("debuggable");
        debuggable.setAccessible(true);
        debuggable.set(null, null);
        dashboard = new StubDashboard();
        // Drops any SDK instance left by an earlier test and forces the enabled state, so start
        // builds a fresh instance.
        Apptimize.instance = null;
        Apptimize.disabled = false;
        Config.stateOverride = SdkState.ENABLED;
    }

    @After
    public void tearDown() {
        // Pauses the dashboard client before the instance is dropped, so its channel stops before
        // the server below shuts down.
        if (Apptimize.instance != null && Apptimize.instance.dashboardClient != null) {
            Apptimize.instance.dashboardClient.pause();
        }
        Apptimize.instance = null;
        Apptimize.disabled = false;
        // Puts the state override back to NONE so later tests see the unforced state.
        Config.stateOverride = SdkState.NONE;
        dashboard.stop();
    }

    // The device holds a pairing token valid for a minute. Token and expiry share the blank slot, which the SDK's other
    // preferences (all under blank keys too) overwrite, so a test stores the token again where it relies on it.
    private String seedToken() {
        PreferenceStore.getInstance().putDate(app, "", new Date(System.currentTimeMillis() + 60000L));
        // The token read back is the stored expiry in milliseconds as a string, as the first test
        // checks.
        return ApptimizeManager.getStoredToken(app);
    }

    // Starts the SDK with the dashboard stand-in as its server, the device's token known to the dashboard or not.
    private String start(boolean paired) {
        // Paired runs register the fresh token with the server before the start; unpaired runs
        // leave the server not knowing it.
        String token = seedToken();
        if (paired) {
            dashboard.pair(KEY, token);
        }
        ApptimizeOptions options = new ApptimizeOptions();
        // The SDK's requests go to the local server's base URL.
        options.setServerUrl(dashboard.getBaseUrl());
        Apptimize.start(app, KEY, options);
        // The handler is set after the start, so a refresh command only bumps the counter and the
        // other commands do nothing.
        Apptimize.instance.dashboardClient.setHandler(new DashboardCommandHandler() {
            public void refresh() {
                refreshes.incrementAndGet();
            }

            public void selectVariant(JSONObject message) {
            }

            public void removeRule(JSONObject message) {
            }

            public void persist(JSONObject message) {
            }

            public void persistScreen(JSONObject message) {
            }

            public void run(JSONObject message) {
            }

            public void persistTracking(JSONObject message) {
            }
        });
        // setup() creates, starts and resumes the activity, bringing the app to the foreground.
        activity = Robolectric.buildActivity(Activity.class).setup();
        return token;
    }

    // The app goes to the background for a second, then comes back with a new activity.
    private void cycleApp() {
        activity.pause().stop();
        // Advances the main looper's clock by one second, running whatever the backgrounding
        // posted for that span, before a new activity returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity = Robolectric.buildActivity(Activity.class).setup();
    }

    private boolean channelPolled() {
        // A poll shows up in the server log as a POST to the channel path for KEY.
        return dashboard.getLog().contains("POST /channel/" + KEY);
    }

    private void awaitChannel() throws Exception {
        // Polls happen on a background thread, so this waits up to about five seconds: 100 tries
        // of 50 ms.
        for (int i = 0; i < 100 && !channelPolled(); i++) {
            Thread.sleep(50);
        }
        assertTrue(channelPolled());
    }

    // The value of the named variable in a variables message (its list sits under the blank key).
    private static Object valueOf(JSONObject message, String name) throws Exception {
        JSONArray values = message.getJSONArray("");
        for (int i = 0; i < values.length(); i++) {
            // Entries are matched by their "key" field; a name that is not there gives null.
            if (values.getJSONObject(i).getString("key").equals(name)) {
                return values.getJSONObject(i).get("value");
            }
        }
        return null;
    }

    @Test
    public void pairingTokenIsStoredWithItsExpiryRenewedForAnHourAndRefusedOnceExpired() {
        long now = System.currentTimeMillis();
        PreferenceStore.getInstance().putDate(app, "", new Date(now + 60000L));
        String token = ApptimizeManager.getStoredToken(app);
        // With now + 60000 stored, the token reads String.valueOf(now + 60000).
        assertEquals(String.valueOf(now + 60000L), token);

        // Renewal returns the same token and moves the stored expiry to at least an hour ahead,
        // now + 3600000 ms.
        assertEquals(token, ApptimizeManager.renewStoredToken(app));
        assertTrue(Long.parseLong(ApptimizeManager.getStoredToken(app)) >= now + 3600000L);

        // An expiry only one millisecond in the past makes both reading and renewing give null.
        PreferenceStore.getInstance().putDate(app, "", new Date(now - 1L));
        assertNull(ApptimizeManager.getStoredToken(app));
        assertNull(ApptimizeManager.renewStoredToken(app));
    }

    @Test
    public void fourComebacksPutTheCodeOnTheClipboardAndThePairingThenTurnsTheChannelOn() throws Exception {
        // With the start's own activity, three cycles bring the app to the foreground four times
        // in all.
        String shown = start(false);
        for (int i = 0; i < 3; i++) {
            cycleApp();
        }
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The fourth return puts the shown token on the clipboard and asks the server about that
        // pairing, yet no channel poll happens.
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(dashboard.getLog().contains("GET /pairing/" + KEY + "/" + shown));
        assertFalse(channelPolled());

        dashboard.pair(KEY, seedToken());
        // Once the server knows the token, one more comeback starts the channel polls and leaves
        // the manager holding a pairing.
        cycleApp();
        awaitChannel();
        assertTrue(Apptimize.instance.manager.hasPairing());
    }

    @Test
    public void eventsVariablesAndKeysReachTheDashboardOnlyOncePairingAllows() throws Exception {
        start(false);
        ApptimizeVar.create("color", "red");
        DashboardClient tracker = Apptimize.instance.dashboardClient;
        // While unpaired, an event, the variable values and the keys are queued, and 1.5 s pass
        // without a single channel poll.
        tracker.enqueue(new JSONObject().put("", "tap"));
        tracker.sendVariableValues();
        tracker.sendKeys();
        Thread.sleep(1500);
        assertFalse(channelPolled());

        dashboard.pair(KEY, seedToken());
        cycleApp();
        // After pairing, the three queued items arrive together as one message of three entries:
        // the event at index 0, the variables holding color = red at index 1.
        assertTrue(dashboard.awaitMessages(1, 5000));
        JSONArray sent = new JSONArray(dashboard.getMessages().get(0));
        assertEquals(3, sent.length());
        assertEquals("tap", sent.getJSONObject(0).getJSONObject("").getString(""));
        assertEquals("red", valueOf(sent.getJSONObject(1), "color"));
    }

    @Test
    public void refreshCommandRefreshesTheEditorAndResendsTheVariables() throws Exception {
        // A start with the token already paired polls the channel without any comebacks.
        start(true);
        awaitChannel();
        ApptimizeVar.create("size", 3);
        dashboard.command(new JSONObject().put("", "").toString());
        assertTrue(dashboard.awaitMessages(1, 5000));
        assertEquals(1, refreshes.get());
        // The variable created after the channel opened is in the resend that the refresh command
        // triggers, and the handler has counted exactly one refresh.
        assertEquals(3, valueOf(new JSONArray(dashboard.getMessages().get(0)).getJSONObject(0), "size"));
    }

    @Test
    public void offlineModeHoldsTheChannelUntilOnlineAgain() throws Exception {
        start(true);
        awaitChannel();
        Apptimize.setOffline(true);
        // The 300 ms pause lets a poll already under way land before the log is counted.
        Thread.sleep(300);
        int polls = dashboard.getLog().size();
        Apptimize.instance.dashboardClient.sendKeys();
        Thread.sleep(1500);
        // While offline the log does not grow for 1.5 s, even with keys waiting to be sent.
        assertEquals(polls, dashboard.getLog().size());

        Apptimize.setOffline(false);
        // Going online again delivers the held keys.
        assertTrue(dashboard.awaitMessages(1, 5000));
    }

    @Test
    public void malformedCommandIsDroppedAndTheChannelGoesOn() throws Exception {
        start(true);
        awaitChannel();
        // A body of 42 is not a command object; it is dropped, and the refresh sent after it still
        // runs exactly once.
        dashboard.command("42");
        dashboard.command(new JSONObject().put("", "").toString());
        assertTrue(dashboard.awaitMessages(1, 5000));
        assertEquals(1, refreshes.get());
    }
}
