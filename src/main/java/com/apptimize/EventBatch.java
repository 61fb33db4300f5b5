package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The variants a walk of the rule found this device in, collected for the store.
 */
class EventBatch {
    private final List<Event> events = new ArrayList<>();

    static EventBatch create() {
        return new EventBatch();
    }

    void add(Event event) {
        events.add(event);
    }

    List<Event> getEvents() {
        return Collections.unmodifiableList(events);
    }
}
