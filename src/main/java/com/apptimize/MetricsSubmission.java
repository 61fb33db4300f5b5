/*
 * An event carrying a version number, a set of ids and a list of timestamp ranges, each copied
 * from the builder at construction. populateJson writes the version and the ids. Under arrayKey it
 * writes only the ranges whose server time and end time are both different from -1.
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

class MetricsSubmission extends ApptimizeEvent {
    private static final String arrayKey = decode("");

    public static MetricsSubmissionBuilder<?> create() {
        return new DefaultMetricsSubmissionBuilder(ApptimizeEventType.METRICS_SUBMISSION);
    }

    private final int version;
    private final Set<Long> ids;
    private final List<TimestampRange> entries;

    protected MetricsSubmission(MetricsSubmissionBuilder<?> builder) {
        super(builder);
        version = MetricsSubmissionBuilder.getLimit(builder);
        // The HashSet copy collapses duplicate ids and drops their order, so the JSON id array
        // follows hash iteration order.
        ids = Collections.unmodifiableSet(new HashSet<>(MetricsSubmissionBuilder.getIds(builder)));
        entries = new ArrayList<>(MetricsSubmissionBuilder.getEntries(builder));
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put("", version);
        json.put("", new JSONArray(ids));

        JSONArray list = new JSONArray();
        for (TimestampRange entry : entries) {
            // A range with either time equal to -1 is skipped. For example, of three ranges where
            // one has end time -1, two are written.
            if (entry.getServerTime() != -1L &&
                    entry.getEndTime() != -1L) {
                list.put(entry.toJson());
            }
        }

        // When no range passes the filter, arrayKey is left out of the JSON entirely rather than
        // written as an empty array.
        if (list.length() > 0) {
            json.put(arrayKey, list);
        }
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
