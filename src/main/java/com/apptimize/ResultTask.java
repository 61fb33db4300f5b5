/*
 * Delivers one result to each observer of the processor, on the thread that runs the task. Every
 * observer gets the same rule id, snapshot, changed result and experiment map.
 */
package com.apptimize;

import java.util.Map;

/**
 * Posts one result to every observer of an EventProcessor.
 */
class ResultTask implements Runnable {
    final EventProcessor processor;
    final int ruleId;
    final StateSnapshot snapshot;
    final ExperimentData changedResult;
    final Map<Integer, Integer> experiments;

    ResultTask(EventProcessor processor, int ruleId, StateSnapshot snapshot, ExperimentData changedResult,
               Map<Integer, Integer> experiments) {
        this.processor = processor;
        this.ruleId = ruleId;
        this.snapshot = snapshot;
        this.changedResult = changedResult;
        this.experiments = experiments;
    }

    @Override
    public void run() {
        // Observers are called one after another in the collection's iteration order.
        for (Observer observer : processor.observers) {
            observer.onResult(ruleId, snapshot, changedResult, experiments);
        }
    }
}
