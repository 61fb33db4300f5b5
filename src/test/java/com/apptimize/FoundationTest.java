/*
 * Exercises the SDK's support layer one piece per test: level and debug filtering of log lines and
 * their hand-off to a LogMonitor, ordering on the background scheduler and the main looper,
 * activity-bound UI tasks, typed preferences and the session id, the periodic timer, files in the
 * app's files directory, JSON conversion and comparison, and the map checksum and gzip reading.
 * The seen list collects what the monitor and the tasks report, in order. resetStatics puts the
 * logger and the debug flag back after each test, because they are static and would carry over.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Logging, executors and the UI thread, preferences, the periodic timer, stored files, JSON and checksums. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, since background tasks append to it while the test thread reads it.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    /**
     * Records each line as level:message, plus :cause when a throwable comes along, so an error
     * with cause "cause" reads "ERROR:above:cause".
     */
    private final Apptimize.LogMonitor monitor = new Apptimize.LogMonitor() {
        @Override
        public void log(ApptimizeOptions.LogLevel level, String tag, String message, Throwable throwable) {
            seen.add(level + ":" + message + (throwable == null ? "" : ":" + throwable.getMessage()));
        }
    };

    /**
     * A task that only appends its name to seen, showing the order tasks ran in.
     */
    private BaseRunnable task(final String name) {
        return new BaseRunnable() {
            @Override
            public void run() {
                seen.add(name);
            }
        };
    }

    @After
    public void resetStatics() {
        // The logger settings and the debug flag are static, so each test's changes are undone
        // here.
        ApptimizeLogger.setLogMonitor(null, false);
        ApptimizeLogger.setMinLevel(ApptimizeOptions.LogLevel.VERBOSE);
        DebugFlags.debugEnabled = false;
    }

    // --- Logging

    @Test
    public void logLinesAreFilteredByLevelAndHandedToTheMonitor() {
        ApptimizeLogger.setMinLevel(ApptimizeOptions.LogLevel.WARNING);
        ApptimizeLogger.setLogMonitor(monitor, true);

        ApptimizeLogger.infoForced("T", "below");
        ApptimizeLogger.warningForced("T", "at");
        ApptimizeLogger.errorForced("T", "above", new IllegalStateException("cause"));

        // With WARNING as the minimum, the forced INFO line is dropped, while the WARNING and
        // ERROR lines pass, the latter with its cause's message.
        assertEquals(Arrays.asList("WARNING:at", "ERROR:above:cause"), seen);
    }

    @Test
    public void logRules() {
        ApptimizeLogger.setMinLevel(ApptimizeOptions.LogLevel.ERROR);
        ApptimizeLogger.setLogMonitor(monitor, true);
        // Without debug mode only forced lines pass.
        ApptimizeLogger.error("T", "plain");
        // The unforced ERROR line does not reach the monitor even though it meets the minimum
        // level.
        assertTrue(seen.isEmpty());
        // Debug mode passes every line, whatever the level.
        DebugFlags.debugEnabled = true;
        ApptimizeLogger.verbose("T", "verbose");
        // The VERBOSE line gets through although the minimum is ERROR.
        assertEquals(Collections.singletonList("VERBOSE:verbose"), seen);
        // A monitor that handles the log keeps lines from logcat; one that doesn't lets them through too.
        assertTrue(ShadowLog.getLogsForTag("T").isEmpty());
        ApptimizeLogger.setLogMonitor(monitor, false);
        ApptimizeLogger.info("T", "both");
        // With handling off, the INFO line goes to both: seen grows to two entries and logcat gets
        // its first line for tag T.
        assertEquals(2, seen.size());
        assertEquals(1, ShadowLog.getLogsForTag("T").size());
    }

    // --- Background executor and UI thread

    @Test
    public void workPostedToTheBackgroundAndTheUiThreadRunsInOrder() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final List<Thread> threads = new CopyOnWriteArrayList<>();
        // Three background tasks each record their thread and name; the latch task is queued after
        // them.
        for (int i = 0; i < 3; i++) {
            final String name = "bg" + i;
            SharedExecutors.scheduler.execute(new Runnable() {
                @Override
                public void run() {
                    threads.add(Thread.currentThread());
                    seen.add(name);
                }
            });
        }
        SharedExecutors.scheduler.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The three names come out in submission order, on a thread other than the main looper's.
        assertEquals(Arrays.asList("bg0", "bg1", "bg2"), seen);
        assertNotEquals(Looper.getMainLooper().getThread(), threads.get(0));

        seen.clear();
        UiThreadPoster poster = new UiThreadPoster();
        poster.runOnUi(task("ui1"));
        poster.runLater(task("ui2"));
        ThreadUtil.postToMainThread(task("ui3"));
        // None of the three main-thread posts has run yet.
        assertTrue(seen.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper runs all three, in the order they were posted.
        assertEquals(Arrays.asList("ui1", "ui2", "ui3"), seen);
    }

    @Test
    public void uiTasksWaitForTheirActivityAndSurviveFailures() {
        final UiThreadPoster poster = new UiThreadPoster();
        final List<Activity> got = new ArrayList<>();
        // Queued while no activity is resumed, so the task waits; inside it, verifyRunning and
        // checkActivity must both pass.
        poster.runWithActivity(new ActivityTask() {
            @Override
            public void run(Activity activity) {
                poster.verifyRunning();
                poster.checkActivity(activity);
                got.add(activity);
            }
        });
        assertTrue(got.isEmpty());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        poster.onResume(activity);
        // onResume runs the waiting task at once, with the resumed activity.
        assertEquals(Collections.singletonList(activity), got);
        // After onPause, checking that activity or verifying the running state throws
        // IllegalStateException.
        poster.onPause(activity);
        try {
            poster.checkActivity(activity);
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            poster.verifyRunning();
            fail();
        } catch (IllegalStateException expected) {
        }
        // A task that throws is logged; the tasks after it still run.
        poster.runInUiContext(new BaseRunnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom");
            }
        });
        poster.runInUiContext(task("after"));
        // The throwing task adds nothing to seen, and the next one runs straight away, without
        // idling the looper.
        assertEquals(Collections.singletonList("after"), seen);
    }

    // --- Preferences

    @Test
    public void preferencesAreWrittenAndReadBack() {
        PreferenceStore prefs = PreferenceStore.getInstance();
        Date date = new Date(1234567890123L);
        Date fallback = new Date(1L);
        assertEquals("d", prefs.getString(app, "s", "d"));
        assertTrue(prefs.getBoolean(app, "b", true));
        // With nothing stored, each read returns its default, and getDate returns the fallback
        // object itself.
        assertSame(fallback, prefs.getDate(app, "t", fallback));

        prefs.putString(app, "s", "v");
        prefs.putBoolean(app, "b", false);
        prefs.putDate(app, "t", date);
        assertEquals("v", prefs.getString(app, "s", null));
        assertFalse(prefs.getBoolean(app, "b", true));
        // A written date reads back equal, to the millisecond.
        assertEquals(date, prefs.getDate(app, "t", null));
        // A value of another type reads as the default.
        assertTrue(prefs.getBoolean(app, "s", true));
    }

    @Test
    public void sessionIdIsMadeOnceAndCanBeReplaced() {
        // The first read creates and stores an id.
        String first = ThreadUtil.getSessionId(app, null);
        assertNotNull(first);
        assertEquals(first, ThreadUtil.getSessionId(app, null));
        ThreadUtil.setSessionId(app, "other");
        // Later reads return the stored id until setSessionId replaces it.
        assertEquals("other", ThreadUtil.getSessionId(app, null));
    }

    // --- Periodic timer

    @Test
    public void periodicTimerFiresAndStops() throws Exception {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        try {
            final AtomicInteger runs = new AtomicInteger();
            final CountDownLatch fired = new CountDownLatch(3);
            // The task throws on every run, yet the latch reaching zero after three runs shows the
            // timer keeps firing.
            PeriodicTimer timer = new PeriodicTimer(executor, new BaseRunnable() {
                @Override
                public void run() {
                    runs.incrementAndGet();
                    fired.countDown();
                    throw new IllegalStateException("a failing run does not end the timer");
                }
            }, null, new TimeSource());
            timer.setDelay(20, false);
            // Setting the delay alone does not start the timer.
            assertFalse(timer.isRunning());
            timer.start();
            assertTrue(timer.isRunning());
            assertTrue(fired.await(5, TimeUnit.SECONDS));
            timer.cancel();
            assertFalse(timer.isRunning());
            int count = runs.get();
            Thread.sleep(100);
            // After cancel, no further run happens during the next 100 ms.
            assertEquals(count, runs.get());
            // The delay left in a period stays within [0, delay].
            assertEquals(0, timer.remainingDelay(-5L));
            // -5 ms is raised to 0, and 1000 ms is cut to the 20 ms delay.
            assertEquals(20, timer.remainingDelay(1000L));
        } finally {
            executor.shutdownNow();
        }
    }

    // --- Stored files

    @Test
    public void storedFilesAreWrittenReadAndRemoved() throws Exception {
        LifecycleManager lifecycleManager = new ClientFactory().get();
        File kept = StorageUtil.getFile(app, "kept");
        File consumed = StorageUtil.getFile(app, "consumed");
        // Each file holds its own name as text, so reading it back shows which file was read.
        for (File f : new File[] {kept, consumed}) {
            FileOutputStream out = new FileOutputStream(f);
            out.write(f.getName().getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        // Stored files sit directly in the app's files directory.
        assertEquals(app.getFilesDir(), kept.getParentFile());

        long written = consumed.lastModified();
        TimestampedValue value = StorageUtil.createStorage(app, lifecycleManager, "consumed");
        assertEquals("consumed", value.getValue());
        // createStorage returns the file's text with its last-modified time as the timestamp, and
        // deletes the file, so a second read gives null.
        assertEquals(written, value.getTimestamp().getTime());
        assertFalse(consumed.exists());
        assertNull(StorageUtil.createStorage(app, lifecycleManager, "consumed"));

        // createStorageForWrite reads the same way but leaves the file in place.
        assertEquals("kept", StorageUtil.createStorageForWrite(app, lifecycleManager, "kept").getValue());
        assertTrue(kept.exists());

        File dir = new File(app.getFilesDir(), "dir");
        new File(dir, "sub").mkdirs();
        new FileOutputStream(new File(dir, "sub/file")).close();
        // Removes a directory together with its nested subdirectory and file.
        Utils.deleteRecursively(dir);
        assertFalse(dir.exists());
    }

    // --- JSON

    @Test
    public void jsonConvertsToMapsAndListsAndBack() throws JSONException {
        JSONObject json = new JSONObject("{\"a\":1,\"b\":[1,\"x\",{\"c\":true}],\"d\":2.5}");
        Map<Object, Object> map = JsonConverter.mapFromJsonObject(json);
        Map<String, Object> inner = new HashMap<>();
        inner.put("c", true);
        // Integers come back as Long, decimals as Double, and the nested object as a map inside
        // the list.
        assertEquals(1L, map.get("a"));
        assertEquals(Arrays.<Object>asList(1L, "x", inner), map.get("b"));
        // JSONObject.NULL converts to null.
        assertNull(JsonConverter.fromJson(JSONObject.NULL));
        assertEquals(2.5, map.get("d"));

        JSONObject back = JsonConverter.toJsonObject(map);
        // Converting the map back gives JSON that jsonEquals accepts; jsonEquals compares numbers
        // by value, so 1 equals 1L.
        assertTrue(JsonConverter.jsonEquals(json, back));
        assertFalse(JsonConverter.jsonEquals(json, new JSONObject("{\"a\":2}")));
        assertTrue(JsonConverter.jsonEquals(1, 1L));
    }

    @Test
    public void jsonRulesAndErrors() throws JSONException {
        JSONObject json = new JSONObject("{\"n\":{\"a\":1,\"b\":\"s\"}}");
        // getTypedMap keeps only values of the wanted type, so the number under "a" is dropped; a
        // missing key gives an empty map.
        assertEquals(Collections.singletonMap("b", "s"), JsonConverter.getTypedMap("n", json, String.class));
        assertTrue(JsonConverter.getTypedMap("missing", json, String.class).isEmpty());
        try {
            // A null map key makes toJsonObject throw NullPointerException.
            JsonConverter.toJsonObject(Collections.singletonMap(null, 1));
            fail();
        } catch (NullPointerException expected) {
        }
        assertTrue(Utils.numbersEqual(2, 2.0));
        // Two longs one apart near Long.MAX_VALUE, which are equal once turned into doubles, still
        // compare as different.
        assertFalse(Utils.numbersEqual(Long.MAX_VALUE, Long.MAX_VALUE - 1));

        // LongMapStore's keys come from its (blank) string table: the active and pending maps share one key.
        LongMapStore store = new LongMapStore();
        // addIfAbsent refuses a second value for key 7, so the pending value stays 70.
        assertTrue(store.addIfAbsent(7L, 0L, 70L));
        assertFalse(store.addIfAbsent(7L, 0L, 71L));
        LongMapStore read = LongMapStore.fromJson(store.toJson());
        // A JSON round trip keeps 7 -> 70 among the pending values.
        assertEquals(Collections.singletonMap(7L, 70L), read.getPendingValues());
        try {
            // An inner map keyed by x is rejected with JSONException.
            LongMapStore.fromJson(new JSONObject().put("", new JSONObject().put("x", 1L)));
            fail();
        } catch (JSONException expected) {
        }
    }

    // --- Checksums and gzip

    @Test
    public void checksumsAndGzip() throws Exception {
        Map<String, Object> one = new LinkedHashMap<>();
        one.put("a", 1.0);
        one.put("b", Arrays.asList("x", "y"));
        Map<String, Object> two = new LinkedHashMap<>();
        two.put("b", Arrays.asList("y", "x"));
        two.put("a", 1L);
        // The two maps differ in key order, number type (1.0 against 1) and list order, yet hash
        // alike.
        assertEquals(StreamUtil.adlerHashMap(one), StreamUtil.adlerHashMap(two));
        two.put("a", 2L);
        // Changing a value changes the hash.
        assertNotEquals(StreamUtil.adlerHashMap(one), StreamUtil.adlerHashMap(two));

        // The gzip stream is read back whole; the charset comes from the (blank) string table, so decoding it fails.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write("text".getBytes(StandardCharsets.UTF_8));
        gzip.close();
        byte[] read = StreamUtil.readAll(new GZIPInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // readAll drains the gzip stream whole, giving back the four bytes of text.
        assertEquals("text", new String(read, StandardCharsets.UTF_8));
        try {
            StreamUtil.gunzipToString(bytes.toByteArray());
            fail();
        } catch (UnsupportedEncodingException expected) {
        }
    }
}
