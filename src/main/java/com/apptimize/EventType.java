package com.apptimize;

/**
 * Kinds of the SDK's own diagnostic events.
 */
enum EventType {
    CHECKSUM_MISMATCH,
    CONTAINER_PAGE_VIEW,
    DEBUG_CERTIFICATE,
    FETCH,
    HOOK_INSTALL_FAILURE,
    JSON_ERROR,
    LOG_MESSAGE,
    PARSE_ERROR,
    RESULT_MISMATCH,
    SDK_DISABLED,
    STORED_CONFIG;

    public String getName() {
        return name();
    }
}
