/*
 * Runnable whose run drains the queue of the event processor passed in.
 */
package com.apptimize;

class ListenerTask implements Runnable {

    final EventProcessor eventProcessor;

    ListenerTask(EventProcessor eventProcessor) {
        this.eventProcessor = eventProcessor;
    }

    @Override
    public void run() {
        eventProcessor.drainQueue();
    }

}
