package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Hooks calls of the app's methods so that each call is recorded as a method-call event through EventSender
 * and handed to the app's analytics libraries (the Store's Reporters).
 */
class HookOwner {
    final EventSender tracker;
    final Store store;

    HookOwner(EventSender tracker, Store store) {
        this.tracker = tracker;
        this.store = store;
    }

    void track(String name, EventCategory category, Map<String, String> properties) {
        tracker.trackEvent(name, category, new HashMap<String, Object>(properties));
        store.report(name, properties);
    }

    void install(Method method) {
        ApptimizeCore.addHook(method, new RemoteEventHandler(this, null));
    }
}
