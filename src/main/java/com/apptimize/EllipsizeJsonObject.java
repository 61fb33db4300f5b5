/*
 * Builds a JSON object that maps five fixed string keys to one integer limit and to the ordinal
 * positions of Android's TextUtils.TruncateAt values. A JSON error during construction is logged
 * as a warning instead of being thrown.
 */
package com.apptimize;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class EllipsizeJsonObject extends JSONObject {
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Restores a masked string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // Each character is XORed with one of five masks chosen by its index modulo five, so index
        // 7 uses the same mask as index 2; applying the same masks twice gives back the input.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 69;
                    break;
                case 1:
                    mask = 62;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 54;
                    break;
                default:
                    mask = 19;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    EllipsizeJsonObject() {
        try {
            put(strings[5], Integer.MAX_VALUE);
            put(strings[4], TextUtils.TruncateAt.START.ordinal());
            put(strings[2], TextUtils.TruncateAt.MIDDLE.ordinal());
            put(strings[0], TextUtils.TruncateAt.END.ordinal());
            put(strings[1], TextUtils.TruncateAt.MARQUEE.ordinal());
        } catch (JSONException e) {
            // Because the error is logged and not rethrown, callers still get an object holding
            // whatever entries were put before the failure.
            ApptimizeLogger.warningForced(EllipsizeJsonObject.class.getSimpleName(), strings[3], e);
        }
    }
}
