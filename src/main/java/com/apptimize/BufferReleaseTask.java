/*
 * Asks the batch manager, through its static accessor, to flush only the given event categories.
 */
package com.apptimize;

import java.util.Set;

class BufferReleaseTask extends BaseRunnable {
    final EventBatchManager manager;
    final Set<EventCategory> categories;

    BufferReleaseTask(EventBatchManager manager, Set<EventCategory> categories) {
        this.manager = manager;
        this.categories = categories;
    }

    @Override
    public void run() {
        EventBatchManager.callFlushFiltered(this.manager, this.categories);
    }
}
