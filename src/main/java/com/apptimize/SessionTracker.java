/*
 * Turns Android lifecycle callbacks into session events for registered listeners.
 * SessionActivityListener feeds it resumes, pauses, stops and destroys; a resume moves the state
 * machine to ACTIVE and reports a start or resume, while once no activity is visible scheduleFlush
 * moves it to PAUSING and arms a delayed task built from StartTask. onForeground turns a pause
 * that was not undone into STOPPED and ends the session for every listener. State changes are made
 * under the object's lock, and listeners are called outside it.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionTracker implements ComponentFactory, Tagged {

    private static final String[] STRINGS = {decode(""), decode(""), decode(""), decode("")};

    private static final String TAG = SessionTracker.class.getSimpleName();

    /**
     * The activity last reported to listeners, held weakly so the tracker does not keep it alive;
     * create replays it to callbacks added later.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private VisibilityState visibility = VisibilityState.NONE;
    /**
     * A single task reused for every pause: scheduleFlush either runs it at once or after a delay
     * of 600.
     */
    private DelayedTask lifecycleTimer;

    private final LifecycleManager lifecycleManager;
    private final StopCheck stopCheck;

    /**
     * Copy-on-write, so notification loops can iterate while create adds listeners from another
     * thread, without locking.
     */
    List<LifecycleDelegate> listeners = new CopyOnWriteArrayList<>();

    /**
     * Weak-keyed, so an activity that is garbage collected drops out even if no destroy callback
     * removed it.
     */
    Set<Activity> createdActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    private Set<Activity> visibleActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    private TrackerState state;

    public SessionTracker(FetchListener fetchListener, LifecycleManager lifecycleManager, StopCheck stopCheck) {
        this.stopCheck = stopCheck;
        this.lifecycleManager = lifecycleManager;
        lifecycleTimer = lifecycleManager.getBus().createTask(new StartTask(this));
        state = TrackerState.INITIAL;
        // With a null fetch listener no SessionActivityListener is registered, and only direct
        // calls move the state.
        if (fetchListener != null) {
            fetchListener.addListener(new SessionActivityListener(this));
        }
    }

    // Strings are stored XOR-encoded with a five-value rotating key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

    @Override
    public ListenerHandle create(ActivityCallbacks callback) {
        // Replays the current visibility before the delegate joins, so a new callback learns of a
        // session already under way; nothing is replayed while visibility is NONE or once the
        // activity has been collected.
        notifyListener(callback);
        LifecycleDelegate delegate = new LifecycleDelegate(stopCheck, callback);
        // Each callback is wrapped with the stop check, and the returned handle holds that
        // wrapper.
        listeners.add(delegate);
        return new ListenerHandle(this, delegate);
    }

    /**
     * Make the given callback aware of the current status of the activity.
     */
    private void notifyListener(ActivityCallbacks callback) {
        Activity activity = currentActivity.get();
        if (activity != null) {
            switch (visibility) {
                case STARTED:
                    callback.onActivityStarted(activity);
                    break;
                case STOPPED:
                    callback.onSessionEnd();
                    break;
                case RESUMED:
                    callback.onActivityResumed(activity);
                    break;
                default:
                    break;
            }
        }
    }

    final void onForeground() {
        boolean changed = false;
        synchronized (this) {
            // Only a pending pause ends the session; if a resume has already moved the state back
            // to ACTIVE, the timer firing does nothing.
            if (state == TrackerState.PAUSING) {
                changed = true;
                state = TrackerState.STOPPED;
            }
        }
        if (changed) {
            visibility = VisibilityState.STOPPED;
            for (ActivityCallbacks listener : listeners) {
                listener.onSessionEnd();
            }
        }
    }

    synchronized void scheduleFlush(boolean forceFlush) {
        // A second request while pausing or stopped is logged and ignored, so the task is not
        // rearmed and the first deadline stands.
        if (state == TrackerState.PAUSING || state == TrackerState.STOPPED) {
            ApptimizeLogger.warningForced(TAG, STRINGS[2]);
            return;
        }

        /*
         * We don't want to actually cleanup unless the user has left the app for
         * a while or forceFlushed.
         */
        state = TrackerState.PAUSING;

        // SessionActivityListener passes true when the last created activity is destroyed and
        // isInStackTrace finds no match.
        if (forceFlush) {
            lifecycleTimer.runNow();
            return;
        }
        lifecycleTimer.runAfter(600L);
    }

    private void onActivityResumed(final Activity activity) {
        boolean changed = false;

        boolean didStart = false;
        synchronized (this) {
            // INITIAL reports a start and STOPPED a resume; PAUSING returns to ACTIVE without
            // telling listeners, so a brief gap between activities neither ends nor restarts the
            // session, and ACTIVE only logs.
            switch (state) {
                case ACTIVE:
                    ApptimizeLogger.warningQuiet(TAG, STRINGS[3]);
                    break;
                case PAUSING:
                    state = TrackerState.ACTIVE;
                    break;
                case INITIAL:
                    changed = true;
                    state = TrackerState.ACTIVE;
                    didStart = true;
                    break;
                case STOPPED:
                    changed = true;
                    state = TrackerState.ACTIVE;
                    break;
                default:
                    break;
            }
        }

        if (changed) {
            // if it's an activity started event, report it as started, otherwise as resumed.
            visibility = didStart ? VisibilityState.STARTED : VisibilityState.RESUMED;

            // Updated only on a change, so later replays report the activity that began or resumed
            // the session.
            currentActivity = new WeakReference<>(activity);

            for (ActivityCallbacks listener : listeners) {
                if (didStart) {
                    listener.onActivityStarted(activity);
                    continue;
                }
                listener.onActivityResumed(activity);
            }
        }
    }

    /**
     * Checks whether a given class and method are on the current thread's stack.
     */
    final boolean isInStackTrace() {

        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : elements) {
            // Matches a frame whose class and method names equal the first two stored strings.
            if (element.getClassName().equals(STRINGS[0]) &&
                    element.getMethodName().equals(STRINGS[1])) {
                return true;
            }
        }
        return false;
    }

    final void onActivityCreated(Activity activity) {
        boolean firstActivity;
        synchronized (this) {
            // Emptiness is checked before the add under the same lock, so of two concurrent
            // creations only one counts as first.
            firstActivity = createdActivities.isEmpty();
            createdActivities.add(activity);
        }
        if (firstActivity) {
            // The first created activity is handled as resumed.
            onActivityResumed(activity);
        }
    }

    private synchronized void trackVisible(Activity activity) {
        visibleActivities.add(activity);
    }

    private synchronized void untrackVisible(Activity activity) {
        visibleActivities.remove(activity);
    }

    /**
     * Marks the activity created and visible before the state change, so a checkActivity that
     * follows sees it.
     */
    final void handleResumed(Activity activity) {
        synchronized (this) {
            createdActivities.add(activity);
        }
        trackVisible(activity);
        onActivityResumed(activity);
    }

    final void handlePaused(Activity activity) {
        untrackVisible(activity);
    }

    // Once no activity is visible, the session ends unless one comes back within the delay.
    final void checkActivity(Activity activity) {
        boolean hidden;
        synchronized (this) {
            // Example: activity A pauses and B resumes before A stops; B's resume adds it to the
            // set, so A's stop finds the set non-empty and schedules no flush.
            hidden = visibleActivities.isEmpty();
        }
        if (hidden) {
            scheduleFlush(false);
        }
    }

}
