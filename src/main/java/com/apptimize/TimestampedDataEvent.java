/*
 * An event carrying a timestamp and an optional TimestampRange from its builder. populateJson
 * always writes the timestamp. It adds the range's JSON only when the range is present and both
 * its server time and end time are set.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimestampedDataEvent extends ApptimizeEvent {
    private final long timestamp;
    private final TimestampRange timeRange;
    private static final String timeRangeKey;

    static {
        timeRangeKey = unmask("");
    }

    // Strings are stored XOR-masked and unmasked once when the class loads.
    private static String unmask(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 24;
                    break;
                case 3:
                    mask = 43;
                    break;
                default:
                    mask = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public static TimestampedDataEventBuilder<?> create() {
        return new DefaultTimestampedDataEventBuilder(ApptimizeEventType.TIMESTAMPED_DATA);
    }

    protected TimestampedDataEvent(TimestampedDataEventBuilder<?> builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.timeRange = builder.event;
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put("", timestamp);
        // A value of -1 in either field is treated as unset. For example, server time 500 with end
        // time -1 leaves the range out.
        if (!(timeRange == null || timeRange.getServerTime() == -1L || timeRange.getEndTime() == -1L)) {
            json.put(timeRangeKey, timeRange.toJson());
        }
    }
}
