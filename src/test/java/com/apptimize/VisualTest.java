/*
 * Robolectric tests that start the SDK with its server URL set to loopback port 9, build a
 * three-view activity, then install visual changes straight into the store and check how views
 * take, keep and give back changed property values. setUp resets the static SDK state before every
 * test, and tearDown clears the forced state afterwards. publish wraps the given changes in an
 * ExperimentData and makes it current. appCall stands in for rewritten app code going through the
 * dispatcher. Both advance the main looper afterwards, so the SDK's posted work has run before
 * anything is asserted.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Visual experiments: changes of the results applied to a running Activity's views, kept, given back; the snapshot; screens. */
@RunWith(RobolectricTestRunner.class)
public class VisualTest {
    /**
     * Fixed tree that the tests compare against: a root LinearLayout holding title "app", price
     * "9" and an unchecked box, in that order.
     */
    public static class ShopActivity extends Activity {
        LinearLayout root;
        TextView title;
        TextView price;
        CheckBox box;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            root = new LinearLayout(this);
            title = new TextView(this);
            title.setText("app");
            price = new TextView(this);
            price.setText("9");
            box = new CheckBox(this);
            root.addView(title);
            root.addView(price);
            root.addView(box);
            setContentView(root);
        }
    }

    private ActivityController<ShopActivity> controller;
    private ShopActivity activity;

    @Before
    public void setUp() {
        // Static state from earlier tests is reset before start, so each test begins from a new
        // start call with the SDK not disabled.
        Apptimize.instance = null;
        Apptimize.disabled = false;
        // Forced on here, and set back to NONE in tearDown so the override does not outlive the
        // test.
        Config.stateOverride = SdkState.ENABLED;
        ApptimizeOptions options = new ApptimizeOptions();
        options.setServerUrl("http://127.0.0.1:9/");
        Apptimize.start(RuntimeEnvironment.getApplication(), "00000000-0000-4000-8000-000000000002", options);
        // setup() drives the activity through create, start and resume, and the idle then runs
        // whatever the SDK posted for the new screen.
        controller = Robolectric.buildActivity(ShopActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        Config.stateOverride = SdkState.NONE;
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 100 ms of simulated time, including delayed
        // ones, so assertions see the SDK's applied state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static ActivityBindings bindings() {
        return Apptimize.instance.activityBindings;
    }

    // The path the SDK gives the view (as the dashboard's snapshot names it).
    private static List<ViewComponent> pathOf(View view) {
        return bindings().bindingFactory.getBinding(view).getPropertyList();
    }

    private static void publish(VisualChange... entries) {
        // Only the change list is filled in; calling publish with no entries installs results with
        // no changes, which is how the tests end an experiment.
        ExperimentData results = new ExperimentData(new SessionRecord(null, null, null, null, null, null, new HashSet<Long>(), null, false),
                new HashMap<String, VariantValue>(), new HashMap<String, VariantValue>(), new HashMap<String, Long>(),
                new HashSet<Long>(), new HashSet<Long>(), new HashSet<String>(), Arrays.asList(entries), null, true);
        Apptimize.instance.store.setCurrent(results);
        idle();
    }

    // The call that rewritten app code makes in place of view.method(arg).
    private static void appCall(View view, Method method, Object arg) {
        // idOf turns the Method into the integer id the dispatcher takes; the remaining argument
        // slots are passed as null.
        bbb.bbb(view, HookIdResolver.idOf(method), arg, null, null, null, null, null, null, null);
        idle();
    }

    @Test
    public void changesOfTheResultsAreAppliedToTheMatchingViews() {
        // The colour is given as RGBA components, and (255, 0, 0, 255) must equal Color.RED,
        // 0xFFFF0000. Price gets no change, so it must keep "9".
        publish(new VisualChange(pathOf(activity.title), "text", "Buy now"),
                new VisualChange(pathOf(activity.title), "textColor", new JSONArray(Arrays.asList(255, 0, 0, 255))),
                new VisualChange(pathOf(activity.box), "visibility", View.GONE));

        assertEquals("Buy now", activity.title.getText().toString());
        assertEquals(Color.RED, activity.title.getCurrentTextColor());
        assertEquals(View.GONE, activity.box.getVisibility());
        assertEquals("9", activity.price.getText().toString());
    }

    @Test
    public void appCodeSettingAChangedPropertyGetsTheChangeBack() throws Exception {
        publish(new VisualChange(pathOf(activity.title), "text", "Buy now"));

        // The app sets "Sale" while the change is live: the view keeps "Buy now". Once the changes
        // are withdrawn, the app's latest value "Sale" comes back, not the starting "app".
        appCall(activity.title, TextView.class.getMethod("setText", CharSequence.class), "Sale");

        assertEquals("Buy now", activity.title.getText().toString());
        publish();
        assertEquals("Sale", activity.title.getText().toString());
    }

    @Test
    public void whenTheExperimentEndsTheViewGetsTheAppsValueBack() {
        // Two properties are changed on one view; ending the experiment must restore both: text to
        // "9" and alpha to the default 1.
        publish(new VisualChange(pathOf(activity.price), "text", "7"), new VisualChange(pathOf(activity.price), "alpha", 0.5));
        assertEquals("7", activity.price.getText().toString());

        publish();

        assertEquals("9", activity.price.getText().toString());
        assertEquals(1f, activity.price.getAlpha(), 0f);
    }

    @Test
    public void snapshotHoldsTheRootViewsPropertyValues() throws Exception {
        // Changing the decor view's alpha makes 0.25 appear among the root's values read by the
        // snapshot.
        publish(new VisualChange(pathOf(activity.getWindow().getDecorView()), "alpha", 0.25));
        final JSONArray[] snapshot = new JSONArray[1];
        // The one-element array carries the result out of the anonymous runnable, since a local
        // variable cannot be assigned from inside it.
        Apptimize.instance.uiThreadPoster.runInUiContext(new BaseRunnable() {
            @Override
            public void run() {
                snapshot[0] = bindings().getActivityBindings(activity);
            }
        });

        // The snapshot's keys are the code's hidden (blank) strings, so the root's entry keeps only the last value written
        // under the blank key: its bindings' values as read now (0.25 after the change).
        assertEquals(1, snapshot[0].length());
        String values = snapshot[0].getJSONObject(0).getJSONArray("").toString();
        assertTrue(values, values.contains("0.25"));
    }

    @Test
    public void screensEnteredAndLeftAreReported() {
        // Screen path of a single component, the activity class under a blank name: present after
        // setup and gone after pause and stop.
        List<ViewComponent> screen = Arrays.asList(ViewComponent.create("", ShopActivity.class, null));
        assertTrue(Apptimize.instance.store.getScreens().contains(screen));

        controller.pause().stop();
        idle();

        assertFalse(Apptimize.instance.store.getScreens().contains(screen));
    }

    @Test
    public void viewsTheAppAddsLaterGetTheirChange() {
        List<ViewComponent> path = new ArrayList<ViewComponent>(pathOf(activity.root));
        // Index 3 is the slot after the root's three existing children, so the path names a
        // TextView that does not exist yet and only matches once the app adds one.
        path.add(ViewComponent.create("", TextView.class, null, 3));
        publish(new VisualChange(path, "text", "new"));

        TextView later = new TextView(activity);
        later.setText("later");
        activity.root.addView(later);
        idle();
        assertEquals("new", later.getText().toString());
    }

    @Test
    public void blankNamedBindingsStayUnbound() throws Exception {
        // The checkbox has a binding under the blank name, but with no methods: a change to it
        // leaves the box unchecked and reading it throws UnsupportedException.
        HookFactory<?, ?, ?> checked = bindings().bindingFactory.getRegistry().find(activity.box, "");
        assertNotNull(checked);
        assertTrue(checked.getMethods().isEmpty());

        publish(new VisualChange(pathOf(activity.box), "", true));

        assertFalse(activity.box.isChecked());
        try {
            checked.getValue(activity.box);
            fail();
        } catch (UnsupportedException expected) {
        }
    }

    @Test
    public void valueOfTheWrongTypeIsRefused() throws Exception {
        // An Integer for "text" is refused with BindingException and the view keeps "app"; an
        // unknown property name finds no binding.
        HookFactory<?, ?, ?> text = bindings().bindingFactory.getRegistry().find(activity.title, "text");
        try {
            text.setValue(activity.title, 5);
            fail();
        } catch (BindingException expected) {
        }
        assertEquals("app", activity.title.getText().toString());
        assertNull(bindings().bindingFactory.getRegistry().find(activity.title, "nothing"));
    }

    @Test
    public void dispatchRunsTheOriginalCallAndPassesItsFailure() throws Exception {
        Method parse = Integer.class.getMethod("parseInt", String.class);
        // With a null view the dispatcher runs the static call itself, so "42" parses to 42, and
        // the NumberFormatException for "x" reaches the caller as is; a negative id cannot be
        // resolved.
        assertEquals(42, bbb.bbb(null, HookIdResolver.idOf(parse), "42", null, null, null, null, null, null, null));
        try {
            bbb.bbb(null, HookIdResolver.idOf(parse), "x", null, null, null, null, null, null, null);
            fail();
        } catch (NumberFormatException expected) {
        }
        try {
            HookIdResolver.resolve(-1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
