package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the status of a dashboard preview.
 */
class PreviewController {
    private final AtomicReference<Status> status = new AtomicReference<Status>(Status.OPEN);

    AtomicReference<Status> getStatus() {
        return status;
    }
}
