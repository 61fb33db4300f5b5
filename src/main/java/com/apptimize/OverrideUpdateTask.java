package com.apptimize;

import android.view.View;

import org.json.JSONException;

/**
 * App code set a property the results change: the value it set becomes the app's own value to give back later.
 */
class OverrideUpdateTask extends BaseRunnable {
    final ViewTreeNode node;
    final HookFactory<?, ?, ?> hook;
    final View view;

    OverrideUpdateTask(ViewTreeNode node, HookFactory<?, ?, ?> hook, View view) {
        this.node = node;
        this.hook = hook;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            node.overrides.put(hook, hook.getValue(view));
        } catch (ResolveException e) {
            ApptimizeLogger.warning(ViewTreeNode.TAG, hook.getName(), e);
        } catch (JSONException e) {
            ApptimizeLogger.warning(ViewTreeNode.TAG, hook.getName(), e);
        }
    }
}
