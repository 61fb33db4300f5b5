/*
 * Converts between a number read from JSON and an int property value; fromSerialized truncates any
 * fractional part, so 2.9 becomes 2, while serializing passes the Integer through unchanged.
 */
package com.apptimize;

/**
 * An int property whose JSON value is a number.
 */
class ValueAdapter implements Converter<Number, Integer> {
    @Override
    public Number toSerialized(Integer value) {
        return value;
    }

    @Override
    public Integer fromSerialized(Number serialized) {
        return serialized.intValue();
    }

    @Override
    public Class<Number> serializedClass() {
        return Number.class;
    }

    @Override
    public Class<Integer> valueClass() {
        return Integer.class;
    }
}
