package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * Hook of a list's scroll step: the rows shown have changed, so the list's node rebinds its children.
 */
class ScrollHook extends HookCallback implements TaskHost {
    final AdapterViewHooks owner;

    ScrollHook(AdapterViewHooks owner, Object marker) {
        this.owner = owner;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args) {
        if (receiver instanceof View) {
            ReflectionCallbacks node = owner.bindingFactory.getBinding((View) receiver);
            if (node != null) {
                onChildrenChanged(node);
            }
        }
    }

    @Override
    public void onChildrenChanged(ReflectionCallbacks node) {
        owner.poster.runInUiContext(new NodeHandlerTask(this, node));
    }
}
