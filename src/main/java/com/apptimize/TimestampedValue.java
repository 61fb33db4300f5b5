/*
 * Immutable pair of a Date and a string value, created only from within this package.
 */
package com.apptimize;

import java.util.Date;

public class TimestampedValue {
    private final Date timestamp;
    private final String value;

    TimestampedValue(Date timestamp, String value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getValue() {
        return value;
    }
}
