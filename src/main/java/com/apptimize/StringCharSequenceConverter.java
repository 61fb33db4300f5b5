/*
 * Converts between CharSequence values and their String form. A null value serializes to "", so it
 * reads back as "" rather than null.
 */
package com.apptimize;

/**
 * A bidirectional Serializer between CharSequence and String.
 */
public class StringCharSequenceConverter implements Converter<String, CharSequence> {

    @Override
    public String toSerialized(CharSequence sequence) {
        return sequence == null ? "" : sequence.toString();
    }

    @Override
    public CharSequence fromSerialized(String object) {
        // No copy is needed, because a String is already a CharSequence.
        return object;
    }

    @Override
    public Class<String> serializedClass() {
        return String.class;
    }

    @Override
    public Class<CharSequence> valueClass() {
        return CharSequence.class;
    }
}
