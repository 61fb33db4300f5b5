/*
 * Runnable that, when run, hands its session id to EventBatchManager.callUpdateSessionId for its
 * manager.
 */
package com.apptimize;

class SessionIdTask extends BaseRunnable {
    final EventBatchManager manager;
    final String sessionId;

    SessionIdTask(EventBatchManager manager, String sessionId) {
        this.manager = manager;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        EventBatchManager.callUpdateSessionId(this.manager, this.sessionId);
    }
}
