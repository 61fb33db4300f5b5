package com.apptimize;

/**
 * A slot's listener: told the slot's key after the slot ran.
 */
interface ResultListener<T> {
    void onResult(String key);
}
