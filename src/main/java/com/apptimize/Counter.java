package com.apptimize;

/**
 * Holds a running count for its owner.
 */
class Counter {
    private int count = 0;

    static int getCount(Counter counter) {
        return counter.count;
    }

    static int setCount(Counter counter, int count) {
        counter.count = count;
        return count;
    }
}
