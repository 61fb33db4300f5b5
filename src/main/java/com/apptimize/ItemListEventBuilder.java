/*
 * Fluent builder base for ItemListEvent: setFilters stores the list as given, without copying, and
 * returns the subclass through self(); build passes this builder to the event's constructor.
 */
package com.apptimize;

import java.util.List;

public abstract class ItemListEventBuilder<T extends ItemListEventBuilder<T>> extends BaseQueryBuilder<T, ItemListEvent> {

    List<ViewComponent> filters;

    public ItemListEventBuilder(ApptimizeEventType config) {
        super(config);
    }

    public T setFilters(List<ViewComponent> filters) {
        this.filters = filters;
        return self();
    }



    @Override
    public ItemListEvent build() {
        return new ItemListEvent(this);
    }
}
