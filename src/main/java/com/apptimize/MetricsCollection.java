/*
 * Builds a METRICS event from a builder's event ids and timestamp ranges and serializes them into
 * the event JSON. The constructor copies both collections, so later changes to the builder's
 * collections do not reach the event; populateJson then writes the ids and only those ranges that
 * have both a server time and an end time.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MetricsCollection extends ApptimizeEvent {
    private static final String itemsKey = decode("");
    private final Set<Long> ids;
    private final List<TimestampRange> items;

    // Restores a masked string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 15;
                    break;
                case 1:
                    mask = 30;
                    break;
                case 2:
                    mask = 30;
                    break;
                case 3:
                    mask = 79;
                    break;
                default:
                    mask = 47;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public static MetricsCollectionBuilder<?> create() {
        return new DefaultMetricsCollectionBuilder(ApptimizeEventType.METRICS);
    }

    protected MetricsCollection(MetricsCollectionBuilder<?> builder) {
        super(builder);

        // Copying into a HashSet collapses duplicate ids and drops their order, e.g. ids 5, 3, 5
        // become a two-element set; the unmodifiable wrapper keeps the event's set read-only.
        ids = Collections.unmodifiableSet(
                new HashSet<Long>(MetricsCollectionBuilder.getEventIds(builder)));

        items = new ArrayList<TimestampRange>(MetricsCollectionBuilder.getRecords(builder));
    }

    @Override
    protected void populateJson(JSONObject object) throws JSONException {
        object.put("", new JSONArray(ids));

        final JSONArray newItems = new JSONArray();

        // A range is left out when either its server time or its end time is still -1, e.g. one
        // with server time 1000 and end time -1 is skipped.
        for (final TimestampRange item : items) {
            // skip incomplete items
            if (item.getServerTime() != -1 && item.getEndTime() != -1) {
                newItems.put(item.toJson());
            }
        }

        // The items key is omitted entirely when no range is complete, rather than written as an
        // empty array.
        if (newItems.length() > 0) {
            object.put(itemsKey, newItems);
        }
    }
}
