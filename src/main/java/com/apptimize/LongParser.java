/*
 * Parses decimal text to a Long; invalid or null text throws NumberFormatException.
 */
package com.apptimize;

final class LongParser implements Parser<Long> {

    @Override
    public Long parse(String text) {
        return Long.valueOf(text);
    }
}
