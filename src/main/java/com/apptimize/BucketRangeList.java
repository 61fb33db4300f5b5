/*
 * Wraps a list of BucketRange. It is read from a JSON array whose elements are two-element arrays,
 * and written back in the same order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BucketRangeList {

    private List<BucketRange> items;

    private BucketRangeList(List<BucketRange> items) {
        this.items = items;
    }

    /**
     * A new mutable list, so toJson on it gives an empty array.
     */
    public static BucketRangeList empty() {
        List<BucketRange> items = new ArrayList<BucketRange>();
        return new BucketRangeList(items);
    }

    public static BucketRangeList fromJson(JSONArray jsonArray) throws JSONException {
        List<BucketRange> items = new ArrayList<BucketRange>();
        int i = 0;

        // Stops when i reaches the length, so an empty array gives an empty list. Any element that
        // is not an array makes getJSONArray throw JSONException.
        while(i != jsonArray.length()) {
            JSONArray rangeArray = jsonArray.getJSONArray(i);
            items.add(BucketRange.fromJson(rangeArray));
            ++i;
        }

        return new BucketRangeList(items);
    }

    public JSONArray toJson() {
        JSONArray jsonArray = new JSONArray();
        Iterator<BucketRange> iterator = this.items.iterator();

        while(iterator.hasNext()) {
            BucketRange item = iterator.next();
            jsonArray.put(item.toJson());
        }

        return jsonArray;
    }

    /**
     * Returns the live list, so changes made through it appear in later toJson output.
     */
    public List<BucketRange> getItems() {
        return this.items;
    }

}
