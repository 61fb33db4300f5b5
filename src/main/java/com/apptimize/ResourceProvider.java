package com.apptimize;

import org.json.JSONException;

/**
 * Applies the changes that a view tree node hands on, and marks the dashboard's snapshot out of date.
 */
class ResourceProvider {
    private static final String TAG = ResourceProvider.class.getSimpleName();
    private final ActivityBindings bindings;

    ResourceProvider(ActivityBindings bindings) {
        this.bindings = bindings;
    }

    void process(Object data) {
        if (!(data instanceof UpdatedView)) {
            return;
        }
        try {
            ((UpdatedView) data).apply();
        } catch (ResolveException e) {
            ApptimizeLogger.warning(TAG, data.toString(), e);
        } catch (JSONException e) {
            ApptimizeLogger.warning(TAG, data.toString(), e);
        }
        if (bindings.sessionRecorder != null) {
            bindings.sessionRecorder.markDirty();
        }
    }
}
