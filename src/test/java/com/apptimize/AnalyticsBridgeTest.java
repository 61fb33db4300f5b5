/*
 * Checks that a call to a hooked method still returns its own result, becomes one keyed map event
 * in the pending buffer, and reaches a reporter added to the store as a title and a property map.
 * It also checks that ReflectiveTracker, with no analytics library to find, reports itself
 * disabled and ignores tracking calls. The store, sender and buffer come from EventsTest's
 * fixture.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Method-call events of hooked calls and the Store's Reporters (the app's analytics libraries). The event name and
 * the property key are hidden (blank) strings; the analytics library's class name too, so ReflectiveTracker finds none.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgeTest {
    /**
     * Borrows EventsTest's fixture, so the store and buffer the hook feeds are the ones the
     * assertions read.
     */
    private final EventsTest pipeline = new EventsTest();

    @Before
    public void setUp() {
        // Runs the borrowed fixture's setup by hand, since JUnit calls only this class's own
        // @Before method.
        pipeline.setUp();
    }

    static class Target {
        String call(Object a, String b) {
            return b;
        }
    }

    @Test
    public void aHookedCallBecomesAMethodCallEventAndReachesEachEnabledReporter() throws Exception {
        final List<Object> told = new ArrayList<Object>();
        pipeline.store.reporters.add(new Reporter() {
            public boolean isEnabled() { return true; }
            public String getName() { return "r"; }
            public void trackWithProps(String title, Map<String, String> properties) { told.add(title); told.add(properties); }
            public void trackWithArgs(String title, String[] properties) { }
        });
        // The store already holds a BasicTracker first and a disabled reporter second, so the
        // added reporter comes after them.
        assertTrue(pipeline.store.reporters.get(0) instanceof BasicTracker);
        assertFalse(pipeline.store.reporters.get(1).isEnabled());

        Method method = Target.class.getDeclaredMethod("call", Object.class, String.class);
        new HookOwner(pipeline.sender, pipeline.store).install(method);
        // The first two argument slots carry the method's own arguments, null and "v"; the hooked
        // call must still return its second argument.
        assertEquals("v", ApptimizeCore.dispatchInvocation(new Target(), method, null, "v", null, null, null, null, null, null));

        List<ApptimizeEvent> events = EventsTest.events(pipeline.buffer);
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof KeyedMapRecord);
        // The enabled reporter hears the event title first, then a one-entry map whose value is
        // the string argument "v".
        assertEquals(java.util.Arrays.<Object>asList("", Collections.singletonMap("", "v")), told);
    }

    @Test
    public void withoutTheAnalyticsLibraryReflectiveTrackerTracksNothing() {
        ReflectiveTracker tracker = new ReflectiveTracker();
        assertFalse(tracker.isEnabled());
        // Neither tracking call may throw even though no library backs the tracker.
        tracker.trackWithArgs("e", new String[] {"a"});
        tracker.trackWithProps("e", Collections.singletonMap("k", "v"));
    }
}
