/*
 * Four states a request reports: succeeded, failed, started or finished.
 */
package com.apptimize;

enum RequestResult {
    SUCCEEDED, FAILED, STARTED, FINISHED
}
