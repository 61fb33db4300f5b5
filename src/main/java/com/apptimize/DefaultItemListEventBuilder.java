/*
 * Concrete end of the ItemListEventBuilder generic chain; self returns this, so chained calls keep
 * this type.
 */
package com.apptimize;

class DefaultItemListEventBuilder extends ItemListEventBuilder<DefaultItemListEventBuilder> {
    protected DefaultItemListEventBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    protected DefaultItemListEventBuilder self() {
        return this;
    }
}
