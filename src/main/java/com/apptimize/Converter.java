package com.apptimize;

/**
 * Converts between a value and its serialized form.
 */
public interface Converter<S, T> {
    S toSerialized(T value);

    T fromSerialized(S serialized);

    Class<S> serializedClass();

    Class<T> valueClass();
}
