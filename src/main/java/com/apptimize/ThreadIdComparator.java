/*
 * Orders threads by their numeric getId value, ascending; equal ids compare as zero.
 */
package com.apptimize;

import java.util.Comparator;

final class ThreadIdComparator implements Comparator<Thread> {
    @Override
    public int compare(Thread thread, Thread thread2) {
        return Long.valueOf(thread.getId()).compareTo(thread2.getId());
    }
}
