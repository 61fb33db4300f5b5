/*
 * Reporter list seeded with a BasicTracker then a ReflectiveTracker, holding the given Store.
 */
package com.apptimize;

import java.util.ArrayList;

class DefaultItemList extends ArrayList<Reporter> {
    final Store store;

    DefaultItemList(Store store) {
        this.store = store;
        add(new BasicTracker());
        add(new ReflectiveTracker());
    }
}
