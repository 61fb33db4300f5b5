package com.apptimize;

/**
 * A bidirectional Serializer between CharSequence and String.
 */
public class StringCharSequenceConverter implements Converter<String, CharSequence> {

    @Override
    public String decode(CharSequence sequence) {
        return sequence == null ? "" : sequence.toString();
    }

    @Override
    public CharSequence encode(String object) {
        return object;
    }

    @Override
    public Class<String> getValueClass() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getSourceClass() {
        return CharSequence.class;
    }
}
