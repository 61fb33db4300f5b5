package com.apptimize;

import java.util.List;

public abstract class FilteredBuilder<T extends FilteredBuilder<T>> extends BaseQueryBuilder<T, ItemListEvent> {

    List<ViewComponent> filters;

    public FilteredBuilder(ApptimizeEventType config) {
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
