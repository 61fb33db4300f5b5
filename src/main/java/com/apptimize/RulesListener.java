/*
 * When its slot fires, submits one fetch task per URL the manager already holds a list for; each
 * success replaces that list with the fetched values and each failure logs the URL.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * ExperimentManager's slot: fetches again the URL lists it holds.
 */
class RulesListener implements ResultListener<Set<String>> {
    final ExperimentManager manager;

    RulesListener(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(String key) {
        // Iterates a copy of the keys, so the loop does not walk the live map that the submitted
        // tasks update through putRule.
        for (final String url : new HashSet<>(manager.getRules().keySet())) {
            manager.executor.execute(new UrlTask(manager.connectionManager, url, new UrlTask.Callback() {
                @Override
                public void onResult(String url, Set<String> values) {
                    manager.putRule(url, values);
                }

                @Override
                public void onFailure(String url) {
                    ApptimizeLogger.warning(ExperimentManager.TAG, url);
                }
            }));
        }
    }
}
