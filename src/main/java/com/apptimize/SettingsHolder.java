/*
 * For a Check attribute, computes the URLs that the check needs and, unless the query is for a
 * cached result or every needed URL is already held, fetches the missing lists on the manager's
 * executor before reporting success. Each path ends in exactly one callback call, and failure is
 * reported only when the check cannot be decoded.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * ExperimentManager's part in building results: before a result is built, the
 * URL lists the rule's conditions need are fetched (FETCH) and the lists the
 * rule no longer needs are dropped; a cached result makes do with what is there.
 */
class SettingsHolder implements EventListener {
    final ExperimentManager manager;

    SettingsHolder(ExperimentManager manager, Object unused) {
        this.manager = manager;
    }

    @Override
    public void query(AttributeKind kind, Attribute attribute, EvalContext context, final LoadCallback callback) {
        // Attributes other than checks need no lists and succeed at once.
        if (!(attribute instanceof Check)) {
            callback.onSuccess();
            return;
        }
        final Set<String> urls;
        try {
            urls = ExperimentManager.runCheck((Check) attribute, context);
        } catch (DecodeException e) {
            ApptimizeLogger.warning(ExperimentManager.TAG, String.valueOf(e.getMessage()));
            callback.onFailure();
            return;
        }
        // The needed URLs not yet held; for example, needing {a, b} while holding {b, c} gives
        // {a}.
        final Set<String> missing = new HashSet<>(urls);
        missing.removeAll(manager.getRules().keySet());
        // Lists are dropped only on the fetching path, so a cached query or one with nothing
        // missing leaves unneeded lists in place.
        if (kind == AttributeKind.CACHE || missing.isEmpty()) {
            callback.onSuccess();
            return;
        }
        manager.executor.execute(new Runnable() {
            @Override
            public void run() {
                // retainRules drops held lists outside urls, in the example {c}; each step goes
                // through SafeRunner, so a throwing step neither stops the loop nor skips
                // onSuccess.
                SafeRunner.run(ExperimentManager.TAG, new Runnable() {
                    @Override
                    public void run() {
                        manager.retainRules(urls);
                    }
                });
                for (final String url : missing) {
                    // Each UrlTask is run directly on this executor thread rather than submitted
                    // again.
                    SafeRunner.run(ExperimentManager.TAG, new UrlTask(manager.connectionManager, url, new UrlTask.Callback() {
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
                // Called after every missing URL has been tried, whether its fetch succeeded or
                // was only logged.
                callback.onSuccess();
            }
        });
    }
}
