package com.apptimize;

import java.lang.reflect.Method;

/**
 * A configuration the dashboard previews on the device: it stands in the Store until the preview stops, or until the
 * app calls the method the preview closes on.
 */
class PreviewSession {
    static final String tag = PreviewSession.class.getSimpleName();

    final PreviewController controller = new PreviewController();
    private final Store store;
    private final Check previous;

    PreviewSession(Store store, Check rule, Method closingMethod) {
        this.store = store;
        this.previous = store.getRule();
        if (closingMethod != null) {
            ApptimizeCore.addHook(closingMethod, new ActionInvocationHandler(this));
        }
        store.apply(rule);
    }

    // Puts the configuration from before the preview back.
    void stop() {
        store.apply(previous);
    }
}
