package com.apptimize;

import android.widget.AdapterView;

import java.lang.reflect.Method;

/**
 * Hook of an AdapterView's adapter setter: the view's node rebinds its rows and is tracked under the new adapter.
 */
class AdapterListenerHook extends HookCallback implements TaskHost {
    final AdapterViewHooks owner;

    AdapterListenerHook(AdapterViewHooks owner) {
        this.owner = owner;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args) {
        if (!(receiver instanceof AdapterView)) {
            return;
        }
        ReflectionCallbacks node = owner.bindingFactory.getBinding((AdapterView<?>) receiver);
        if (node instanceof AdapterListener) {
            owner.trackListener((AdapterView<?>) receiver, (AdapterListener) node);
            onChildrenChanged(node);
        }
    }

    @Override
    public void onChildrenChanged(ReflectionCallbacks node) {
        owner.poster.runInUiContext(new NodeHandlerTask(this, node));
    }
}
