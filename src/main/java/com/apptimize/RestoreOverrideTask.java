/*
 * Writes a stored value back onto a view through the binding's hook and drops that hook's override
 * from the node.
 */
package com.apptimize;

import android.view.View;

/**
 * Gives a view back the app's own value of a property the results no longer change.
 */
class RestoreOverrideTask extends BaseRunnable {
    final ViewTreeNode node;
    final HookFactory<?, ?, ?> hook;
    final View view;
    final Object value;

    RestoreOverrideTask(ViewTreeNode node, HookFactory<?, ?, ?> hook, View view, Object value) {
        this.node = node;
        this.hook = hook;
        this.view = view;
        this.value = value;
    }

    @Override
    public void run() {
        boolean storedUpdateFlag = node.updating;
        // The flag stays true for the whole write, and finally restores the previous value rather
        // than false, so an enclosing write still sees true.
        node.updating = true;
        try {
            hook.setValue(view, value);
            // Reached only when setValue succeeded. On ResolveException the override stays and a
            // warning is logged.
            node.overrides.remove(hook);
        } catch (ResolveException e) {
            ApptimizeLogger.warning(ViewTreeNode.TAG, hook.getName(), e);
        } finally {
            node.updating = storedUpdateFlag;
        }
    }
}
