package com.apptimize;

/**
 * What SnapshotMap describes: an identifier and the values looked up for it.
 */
class SnapshotProvider {
    final String identifier;
    final Lookup variant;

    SnapshotProvider(String identifier, Lookup variant) {
        this.identifier = identifier;
        this.variant = variant;
    }
}
