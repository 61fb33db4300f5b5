package com.apptimize;

public interface ResultCallback {

    /**
     * Called with a new result.
     * @param result the new result
     */
    public void onResult(ConfigPoller result);

    /**
     * Return 'true' if the callback is ready to receive a new result.
     * @return true if ready for a new result.
     */
    public boolean isReady();
}
