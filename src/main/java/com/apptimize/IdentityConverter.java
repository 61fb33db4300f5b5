/*
 * A StateStack whose convert passes each Event through unchanged, returning the same instance.
 */
package com.apptimize;

class IdentityConverter extends StateStack<Event, Event> {
    public IdentityConverter() {
        super(Event.class, null);
    }

    @Override
    protected Event convert(Event event) {
        return event;
    }
}
