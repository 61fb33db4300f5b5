package com.apptimize;

/**
 * The kinds of events the SDK stores and uploads, one per event class.
 */
enum ApptimizeEventType {
    INT_VALUE,
    ITEM_LIST,
    KEYED_MAP_RECORD,
    KEYED_RECORD,
    METRICS_SUBMISSION,
    NOOP_RECORD,
    PROPERTIES,
    TIMESTAMP_RECORD,
    TIMESTAMPED_DATA,
    TIMING,
    CONFIG,
    METRICS,
    NO_REPEAT,
    ATTRIBUTES_UPDATE,
    TITLED_RECORD
}
