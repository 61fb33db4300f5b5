package com.apptimize;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the latest messages, up to its capacity, until they are taken all at once.
 */
class MessageBuffer<T> {
    private final int capacity;
    private final ArrayDeque<T> items = new ArrayDeque<T>();

    MessageBuffer(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(T item) {
        if (items.size() == capacity) {
            items.removeFirst();
        }
        items.addLast(item);
    }

    // Takes the messages kept, oldest first; the buffer is empty afterwards.
    synchronized List<T> getAll() {
        List<T> all = new ArrayList<T>(items);
        items.clear();
        return all;
    }
}
