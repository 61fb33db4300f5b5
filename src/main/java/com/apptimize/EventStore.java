package com.apptimize;

import java.util.List;

/** The SDK's event database (EventDatabaseHelper), reached through Provider.provide(). */
public interface EventStore {
    EventQueue createEventQueue();

    EventSink createEventSender();

    void resetDatabase();

    // Stores the variants one evaluation found this device in, for upload.
    void add(List<Event> variants);
}
