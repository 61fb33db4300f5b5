/*
 * Calls the SDK's static public API before and after starting it against a stub server that serves
 * a minimal configuration for the test key. setUp clears the static singleton, the disabled and
 * offline flags and the connection manager, and forces the enabled state. started() starts the SDK
 * through ResultsTest's helper and waits for its first result. Several calls are made before the
 * start to check their fallbacks, then repeated after it against the stored result.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.apptimize.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The public calls, before and after the start. The configuration's JSON keys are hidden (blank), so no
 * downloaded configuration can carry an experiment or a value: after the start every call answers from a
 * result that holds none (defaults, baseline), which is what these tests check.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        Apptimize.instance = null;
        Apptimize.disabled = false;
        Apptimize.offline = false;
        Apptimize.connectionManager = null;
        Config.stateOverride = SdkState.ENABLED;
        stub = new StubServer();
        stub.setConfig(ResultsTest.KEY, "{\"\":3}");
    }

    @After
    public void tearDown() {
        stub.stop();
        Config.stateOverride = SdkState.NONE;
    }

    /**
     * Waits for the first result, so later calls answer from stored data rather than the pre-start
     * fallbacks.
     */
    private Apptimize started() throws Exception {
        Apptimize sdk = ResultsTest.start(app, stub);
        ResultsTest.awaitResult(sdk);
        return sdk;
    }

    @Test
    public void variableGivesItsDefaultAndTheFirstDeclarationOfANameIsKept() throws Exception {
        ApptimizeVar<Integer> var = ApptimizeVar.create("v", 7);
        assertEquals(Integer.valueOf(7), var.value());
        // The second create with a different default returns the object already registered. So
        // after the start the value is still 7, not 8.
        assertSame(var, ApptimizeVar.create("v", 8));
        started();
        assertEquals(Integer.valueOf(7), ApptimizeVar.create("v", 8).value());
    }

    @Test
    public void blankNamesGiveDefaultsAndTheBaseline() throws Exception {
        started();
        ApptimizeVar<String> blank = ApptimizeVar.create("", "d");
        assertEquals("d", blank.value());
        // A blank name gets its default back and is not registered. Run with a blank name still
        // calls baseline.
        assertFalse(ApptimizeVar.declared.containsKey(""));
        final boolean[] ran = {false};
        new ApptimizeTest() {
            public void baseline() { ran[0] = true; }
        }.run("");
        assertTrue(ran[0]);
    }

    @Test
    public void codeBlockTestRunsTheBaselineAndRethrowsWhatTheBlockThrows() throws Exception {
        started();
        final IllegalStateException thrown = new IllegalStateException();
        ApptimizeTest test = new ApptimizeTest() {
            public void baseline() { throw thrown; }

            public void other() { }
        };
        try {
            test.run("t");
            fail();
        } catch (IllegalStateException e) {
            // The same instance must reach the caller, not a wrapped exception.
            assertSame(thrown, e);
        }
    }

    /**
     * The timeout makes a hang in the nested public call fail the test instead of blocking the
     * run.
     */
    @Test(timeout = 20000)
    public void codeBlockTestRunsOnTheCallingThreadAndItsPublicCallsAnswer() throws Exception {
        started();
        final Object[] seen = new Object[2];
        new ApptimizeTest() {
            public void baseline() {
                seen[0] = Thread.currentThread();
                seen[1] = ApptimizeVar.create("inBlock", "d").value();
            }
        }.run("t");
        assertSame(Thread.currentThread(), seen[0]);
        assertEquals("d", seen[1]);
    }

    @Test
    public void gettersAnswerFromTheCurrentResultsAndWithDefaultsBeforeTheStart() throws Exception {
        // Before the start there is no user id and the value request answers with an empty string,
        // while getters return the defaults passed in.
        assertNull(Apptimize.getUserId());
        assertEquals("", new ValueRequest().get());
        assertEquals("d", Apptimize.getString("s", "d"));
        Apptimize sdk = started();
        ExperimentData result = sdk.store.getCurrent();
        assertEquals(result.getIdentifier(), Apptimize.getUserId());
        assertTrue(Apptimize.getUserId() != null);
        // After the start, the value request serializes the stored result itself.
        assertEquals(ExperimentData.toJsonString(result), new ValueRequest().get());
        assertFalse(Apptimize.isFeatureOn("f"));
        assertEquals("d", Apptimize.getString("s", "d"));
        assertNull(Apptimize.getAttribute("a"));
    }

    @Test
    public void offlineModeStopsAndRestartsTheServerLink() throws Exception {
        // Setting offline before the start only sets the static flag. settle waits for the queued
        // work to finish.
        Apptimize.setOffline(true);
        ResultsTest.settle();
        assertTrue(Apptimize.offline);
        // Offline from the start: no configuration is fetched.
        ResultsTest.start(app, stub);
        // The connection manager the start creates is already offline.
        assertTrue(Apptimize.connectionManager.offline);
        Apptimize.setOffline(false);
        ResultsTest.settle();
        assertFalse(Apptimize.connectionManager.offline);
        Apptimize.setOffline(true);
        ResultsTest.settle();
        assertTrue(Apptimize.connectionManager.offline);
    }

    @Test
    public void unknownVariantIsNotForcedAndResetEvaluatesAgain() throws Exception {
        // Forcing a variant before the start must not throw or leave anything behind for the start
        // to apply.
        Apptimize.forceVariant(42);
        ResultsTest.settle();
        Apptimize sdk = started();
        ExperimentData result = sdk.store.getCurrent();
        Apptimize.forceVariant(42);
        ResultsTest.settle();
        // An unknown variant id leaves the identical result object in the store and marks no
        // experiment inactive.
        assertSame(result, sdk.store.getCurrent());
        assertTrue(result.getInactiveIds().isEmpty());
        new ResetRequest().reset();
        ResultsTest.settle();
        // Reset, once settled, still leaves that same result object current.
        assertSame(result, sdk.store.getCurrent());
    }
}
