package com.apptimize;

import java.util.Map;

/**
 * Posts one result to every observer of an EventProcessor.
 */
class ResultTask implements Runnable {
    final EventProcessor this$0;
    final int ruleId;
    final StateSnapshot ruleSet;
    final ExperimentData changedResult;
    final Map<Integer, Integer> experiments;

    ResultTask(EventProcessor processor, int ruleId, StateSnapshot ruleSet, ExperimentData changedResult,
               Map<Integer, Integer> experiments) {
        this.this$0 = processor;
        this.ruleId = ruleId;
        this.ruleSet = ruleSet;
        this.changedResult = changedResult;
        this.experiments = experiments;
    }

    @Override
    public void run() {
        for (Observer observer : this$0.observers) {
            observer.onResult(ruleId, ruleSet, changedResult, experiments);
        }
    }
}
