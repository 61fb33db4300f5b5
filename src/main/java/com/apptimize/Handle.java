package com.apptimize;

/**
 * A named handle that EventRecorder hands out: it carries the name it was registered under.
 */
class Handle {
    final EventRecorder owner;
    String id;

    Handle(EventRecorder owner, Object marker) {
        this.owner = owner;
    }

    void register(Object target, String name) {
        this.id = name;
    }
}
