package com.apptimize;

/**
 * The values of a root path element, which has no view properties of its own.
 */
class ComponentEntry implements ValueLookup {
    @Override
    public Object getValue(String name) {
        return null;
    }
}
