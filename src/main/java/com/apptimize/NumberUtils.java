/*
 * Integral types compare as long, so large longs stay exact; any other mix compares as double, so
 * Integer 3 equals Double 3.0.
 */
package com.apptimize;

/**
 * Compares numbers of any boxed type by value.
 */
final class NumberUtils {
    private NumberUtils() {
    }

    static boolean equalValues(Number a, Number b) {
        if (isIntegral(a) && isIntegral(b)) {
            return a.longValue() == b.longValue();
        }
        return a.doubleValue() == b.doubleValue();
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }
}
