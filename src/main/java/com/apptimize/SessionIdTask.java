package com.apptimize;

class SessionIdTask extends BaseRunnable {
    final EventBatchManager this$0;
    final String sessionId;

    SessionIdTask(EventBatchManager manager, String sessionId) {
        this.this$0 = manager;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        EventBatchManager.callUpdateSessionId(this.this$0, this.sessionId);
    }
}
