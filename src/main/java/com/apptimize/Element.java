package com.apptimize;

/**
 * A window other than an Activity's own (a Dialog or a PopupWindow); equal when it wraps the same object.
 */
public final class Element {
    private final Object owner;

    Element(Object owner, Object marker) {
        this.owner = owner;
    }

    public Object get() {
        return owner;
    }

    public Object getOwner() {
        return owner;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Element && ((Element) o).owner == owner;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(owner);
    }
}
