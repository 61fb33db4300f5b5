/*
 * Runs when a hooked setter is called: it finds the node bound to the receiving view and, on the
 * UI context, tells that node which binding and setter were involved.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * The hook of a binding's setter: tells the view's node that app code set the property.
 */
class MethodCallback extends HookCallback {
    private final ViewBindingFactory factory;
    private final HookFactory<?, ?, ?> binding;
    private final Method method;

    MethodCallback(ViewBindingFactory factory, HookFactory<?, ?, ?> binding, Method method) {
        this.factory = factory;
        this.binding = binding;
        this.method = method;
    }

    @Override
    public void invoke(Method called, Object receiver, Object[] args) {
        // Setters called on anything but a View are ignored.
        if (!(receiver instanceof View)) {
            return;
        }
        final ReflectionCallbacks node = factory.getBinding((View) receiver);
        // A view with no bound node has nothing to tell, so the call is dropped.
        if (node != null) {
            factory.getPoster().runInUiContext(new BaseRunnable() {
                @Override
                public void run() {
                    node.onMethod(binding, method);
                }
            });
        }
    }
}
