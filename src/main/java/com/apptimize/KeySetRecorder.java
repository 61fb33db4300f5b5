/*
 * Package-private callback for recording one named key or a named set of keys.
 */
package com.apptimize;

import java.util.Set;

interface KeySetRecorder {
    void recordKey(String name);

    void recordKeys(String name, Set<String> keys);
}
