package com.apptimize;

/**
 * Takes back the variants forced on this device.
 */
public class ResetRequest {
    public void reset() {
        Apptimize.core.getExecutor().execute(new ResetTask(this));
    }
}
