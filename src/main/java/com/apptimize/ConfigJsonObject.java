/*
 * JSON object that starts with a single entry: the owner's config value, read through the wrapper
 * passed to the constructor, stored under a fixed key from the class's own decode helper. The
 * wrapper is also kept as a field so other code can reach it.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigJsonObject extends JSONObject {
    private static final String key = decode("");
    /**
     * Kept after construction; the constructor reads outer.owner.configValue, so outer and its
     * owner must both be non-null.
     */
    final OuterWrapper outer;

    ConfigJsonObject(OuterWrapper outer) throws JSONException {
        super();
        this.outer = outer;
        // A JSONException from put propagates out of the constructor to the caller.
        put(key, outer.owner.configValue);
    }

    /**
     * Same XOR scheme as the other decode helpers in this package but with its own five keys,
     * cycling on index mod 5; the result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 83;
                    break;
                case 1:
                    mask = 72;
                    break;
                case 2:
                    mask = 66;
                    break;
                case 3:
                    mask = 126;
                    break;
                default:
                    mask = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
