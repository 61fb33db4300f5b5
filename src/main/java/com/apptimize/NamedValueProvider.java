package com.apptimize;

public abstract class NamedValueProvider<E> implements ValueProvider<E> {
    private String name = ObjectNames.nameOf(this);

    /**
     * Returns the name derived for this provider when it was created.
     */
    public String getName() {
        return name;
    }
}
