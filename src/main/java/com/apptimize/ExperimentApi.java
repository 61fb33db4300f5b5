package com.apptimize;

/**
 * A part of the SDK whose state is kept in step between the app's processes:
 * the checksum of its state plus the three calls the sync layer makes on it.
 */
public interface ExperimentApi {
    long getChecksum();

    void refresh();

    void flush();

    void report();
}
