package com.apptimize;

import org.json.JSONException;

/**
 * A slot's action, run by the Scheduler.
 */
interface ResultHandler<T> {
    void handle() throws JSONException;

    String describe();
}
