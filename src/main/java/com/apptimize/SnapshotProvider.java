package com.apptimize;

/**
 * What SnapshotMap describes: an identifier and the values looked up for it.
 */
class SnapshotProvider {
    final String identifier;
    final Lookup lookup;

    SnapshotProvider(String identifier, Lookup lookup) {
        this.identifier = identifier;
        this.lookup = lookup;
    }
}
