/*
 * Relays the app's activity lifecycle to every ActivityCallbacks added, in the order they were
 * added, and wraps the core's tasks for delay. The Application callbacks arrive here, and each one
 * loops over the listener list and calls the matching method with only the activity, so listeners
 * never see the Bundle. attach keeps the clock it is given, and createTask builds a DelayedTask
 * around a task.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handles/queues events: the app's activity lifecycle, handed on to each ActivityCallbacks added, and the core's
 * delayed tasks.
 */
public class ActivityLifecycleBus implements FetchListener, EventDispatcher, Application.ActivityLifecycleCallbacks {

    @SuppressWarnings("unused")
    private static final String TAG = ActivityLifecycleBus.class.getSimpleName();

    /**
     * Copy-on-write, so a listener added while an event is being relayed doesn't disturb that
     * loop; it hears events from the next one on.
     */
    private List<ActivityCallbacks> listeners = new CopyOnWriteArrayList<>();
    private HandlerRegistry clock;

    public ActivityLifecycleBus() {
    }

    @Override
    public void addListener(ActivityCallbacks activityCallbacks) {
        listeners.add(activityCallbacks);
    }

    @Override
    public void addListener(ScreenObserver observer) {
        if (listener != null) {
            listener.onObserved(observer);
        }
    }

    private ScreenObserverListener listener;

    @Override
    public void attach(HandlerRegistry clock) {
        this.clock = clock;
    }

    /**
     * Only wraps the task; nothing here schedules it.
     */
    @Override
    public DelayedTask createTask(BaseRunnable task) {
        return new DelayedTask(task);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Listeners run one after another on the calling thread; one that throws keeps the rest
        // from hearing this event.
        for (ActivityCallbacks callbacks : listeners) {
            callbacks.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityCallbacks callbacks : listeners) {
            callbacks.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityCallbacks callbacks : listeners) {
            callbacks.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityCallbacks callbacks : listeners) {
            callbacks.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityCallbacks callbacks : listeners) {
            callbacks.onActivityStopped(activity);
        }
    }

    /**
     * outState is not passed on, so listeners can't add to the saved state.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityCallbacks callbacks : listeners) {
            callbacks.onActivitySaveInstanceState(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityCallbacks callbacks : listeners) {
            callbacks.onActivityDestroyed(activity);
        }
    }
}
