/*
 * Named tracking sink that can be enabled and records titled events with properties.
 */
package com.apptimize;

import java.util.Map;

public interface Reporter {
    boolean isEnabled();
    String getName();
    void trackWithProps(String title, Map<String, String> properties);
    void trackWithArgs(String title, String[] properties);
}
