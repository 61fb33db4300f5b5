/*
 * Immutable pair of bucket bounds that is read from and written to a two-element JSON array, with
 * the start first.
 */
package com.apptimize;

import org.json.JSONArray;

import lombok.SneakyThrows;

/**
 * A range of buckets [start, end), written as a two-element array.
 */
public class BucketRange {
    private final int bucketStart;
    private final int bucketEnd;

    BucketRange(int bucketStart, int bucketEnd) {
        this.bucketStart = bucketStart;
        this.bucketEnd = bucketEnd;
    }

    @SneakyThrows
    public static BucketRange fromJson(JSONArray json) {
        // Throws JSONException, unchecked via SneakyThrows, when either of the first two elements
        // is missing or not an int. Any further elements are ignored.
        return new BucketRange(json.getInt(0), json.getInt(1));
    }

    @SneakyThrows
    public JSONArray toJson() {
        return new JSONArray().put(bucketStart).put(bucketEnd);
    }

    public int getBucketStart() {
        return bucketStart;
    }

    public int getBucketEnd() {
        return bucketEnd;
    }
}
