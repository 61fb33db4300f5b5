/*
 * An event carrying a list of ViewComponent items from the builder, serialized as one JSON value
 * through ViewComponent.toJson.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ItemListEvent extends ApptimizeEvent {

    public static ItemListEventBuilder<?> create() {
        return new DefaultItemListEventBuilder(ApptimizeEventType.ITEM_LIST);
    }

    private final List<ViewComponent> items;

    protected ItemListEvent(ItemListEventBuilder<?> builder) {
        super(builder);
        // Copies the builder's filters into a new list, so later changes to the builder's list do
        // not reach this event.
        this.items = new ArrayList<>(builder.filters);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put("", ViewComponent.toJson(this.items));
    }
}
