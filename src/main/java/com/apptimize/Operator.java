package com.apptimize;

/**
 * The operators a targeting condition can use. Its text form is the constant's name.
 */
public enum Operator {
    EQUALS, NOT_EQUALS, MATCHES, NOT_MATCHES, GREATER_THAN, GREATER_OR_EQUAL, LESS_THAN, LESS_OR_EQUAL, IS_TRUE,
    IN, NOT_IN, INTERSECTS, AND, OR, NOT, RESULT_UNKNOWN, RESULT_KNOWN,
    IS_NULL, IS_NOT_NULL, EXISTS, NOT_EXISTS, OPERATOR_SUPPORTED, OPERATOR_UNSUPPORTED,
    UNRECOGNIZED;

    public static Operator fromString(String s) {
        for (Operator operator : values()) {
            if (operator != UNRECOGNIZED && operator.name().equals(s)) {
                return operator;
            }
        }
        return UNRECOGNIZED;
    }
}
