package com.apptimize;

/**
 * The kind of operand a condition's operator works on.
 */
public enum ConditionType {
    VALUE, LIST, SET, COMPOUND, LOOKUP, INVALID
}
