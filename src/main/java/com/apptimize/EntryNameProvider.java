/*
 * Adapts an EntryCatalog to NameListProvider by returning the catalog's entry names on each call.
 */
package com.apptimize;

import java.util.List;

class EntryNameProvider implements NameListProvider {
    final EntryCatalog catalog;

    EntryNameProvider(EntryCatalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public List<String> getNames() {
        return this.catalog.getEntryNames();
    }
}
