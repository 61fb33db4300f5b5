package com.apptimize;

import java.util.Set;

class BufferReleaseTask extends BaseRunnable {
    final EventBatchManager this$0;
    final Set<EventCategory> categories;

    BufferReleaseTask(EventBatchManager manager, Set<EventCategory> categories) {
        this.this$0 = manager;
        this.categories = categories;
    }

    @Override
    public void run() {
        EventBatchManager.callFlushFiltered(this.this$0, this.categories);
    }
}
