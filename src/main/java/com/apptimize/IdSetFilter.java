/*
 * Tracks whether events match a fixed set of ids. convert maps each Event to true when its id is
 * in the set, and isMatch reports the Boolean returned by the inherited peek.
 */
package com.apptimize;

import java.util.Set;

public class IdSetFilter extends StateStack<Event, Boolean> {
    private final Set<Long> ids;

    public IdSetFilter(Set<Long> ids) {
        super(Event.class, false);
        this.ids = ids;
    }

    public boolean isMatch() {
        return peek();
    }

    public boolean hasIds() {
        return !ids.isEmpty();
    }

    @Override
    protected Boolean convert(Event e) {
        return ids.contains(e.getId());
    }
}
