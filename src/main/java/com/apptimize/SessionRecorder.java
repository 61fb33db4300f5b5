package com.apptimize;

import android.app.Activity;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the paired dashboard's picture of the app up to date: when the bound views changed, it sends the
 * snapshot of the current Activity's view tree (ActivityBindings.getActivityBindings). It is also the channel
 * through which images of the dashboard's own scheme are asked for.
 */
class SessionRecorder implements ImageRequestChannel {
    private static final String TAG = SessionRecorder.class.getSimpleName();
    private static final String[] keys = {"", "", ""};

    private final ActivityBindings bindings;
    private final DashboardClient tracker;
    private final EventDispatcher bus;
    private final UiThreadPoster scheduler;
    private String selection;
    private JSONObject settings = new JSONObject();
    private boolean dirty = true;

    SessionRecorder(ActivityBindings bindings, DashboardClient tracker, EventDispatcher bus, UiThreadPoster scheduler) {
        this.bindings = bindings;
        this.tracker = tracker;
        this.bus = bus;
        this.scheduler = scheduler;
    }

    void setSelection(String selection) {
        this.selection = selection;
        markDirty();
    }

    void markDirty() {
        dirty = true;
    }

    void apply(JSONObject settings) {
        this.settings = settings;
        markDirty();
        flush();
    }

    void refresh() {
        markDirty();
        flush();
    }

    // Sends the snapshot when something changed and a dashboard is paired.
    void flush() {
        if (!dirty || !isConnected()) {
            return;
        }
        scheduler.runWithActivity(new ActivityTask() {
            @Override
            public void run(Activity activity) {
                if (activity == null || !dirty) {
                    return;
                }
                dirty = false;
                JSONArray snapshot = bindings.getActivityBindings(activity);
                try {
                    tracker.dispatch(new JSONObject().put(keys[0], snapshot).put(keys[1], selection).put(keys[2], settings));
                } catch (JSONException e) {
                    ApptimizeLogger.warning(TAG, activity.getClass().getName(), e);
                }
            }
        });
    }

    @Override
    public boolean isConnected() {
        return tracker != null && tracker.isReady();
    }

    @Override
    public void requestImage(URI uri) {
        if (!isConnected()) {
            return;
        }
        try {
            tracker.dispatch(new JSONObject().put(keys[0], uri.toString()));
        } catch (JSONException e) {
            ApptimizeLogger.warning(TAG, uri.toString(), e);
        }
    }
}
