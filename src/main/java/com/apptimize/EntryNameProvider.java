package com.apptimize;

import java.util.List;

class EntryNameProvider implements NameListProvider {
    final EntryCatalog owner;

    EntryNameProvider(EntryCatalog catalog) {
        this.owner = catalog;
    }

    @Override
    public List<String> getNames() {
        return this.owner.getEntryNames();
    }
}
