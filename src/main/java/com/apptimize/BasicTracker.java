package com.apptimize;

import java.util.Arrays;
import java.util.Map;

/**
 * The reporter that is always there: it writes the SDK's tracked events to the log.
 */
class BasicTracker implements Reporter {
    private static final String logTag = BasicTracker.class.getSimpleName();

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getName() {
        return logTag;
    }

    @Override
    public void trackWithProps(String title, Map<String, String> properties) {
        ApptimizeLogger.info(logTag, title + properties);
    }

    @Override
    public void trackWithArgs(String title, String[] properties) {
        ApptimizeLogger.info(logTag, title + Arrays.toString(properties));
    }
}
