/*
 * Converts between Float values and the Number form they are stored in.
 */
package com.apptimize;

public class FloatNumberConverter implements Converter<Number, Float> {
    @Override
    public Number toSerialized(Float source) {
        // A Float is already a Number, so it is returned unchanged, null included.
        return source;
    }

    @Override
    public Float fromSerialized(Number source) {
        // Any Number narrows to float, e.g. Long 3 becomes 3.0f; a null source throws
        // NullPointerException.
        return source.floatValue();
    }

    @Override
    public Class<Number> serializedClass() {
        return Number.class;
    }

    @Override
    public Class<Float> valueClass() {
        return Float.class;
    }
}
