package com.apptimize;

// A condition that compares the value at a key with a given value; ImageCache reads image URIs from such values.
interface ValueCondition {
    String getKey();

    Object getValue();

    String getType();
}
