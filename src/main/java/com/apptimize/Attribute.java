/*
 * Abstract base for decoded attributes: fromJson reads a numeric type field and builds a Check for
 * type 4, rejecting every other type with a DecodeException, while subclasses supply
 * serialization, conditions, type and keys.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Attribute {
    private static final String[] STRINGS;

    static {
        // Each entry is decoded once at class load, so STRINGS indexes match positions in this
        // array.
        String[] encoded = { "", "" };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * XORs each character with one of five keys picked by its position modulo 5, so positions 0
     * and 5 share a key; the result is interned.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static Attribute fromJson(final JSONObject json, final LifecycleManager lifecycleManager) throws DecodeException, JSONException {
        // getInt throws JSONException when the type field is missing or not numeric, before the
        // DecodeException branch is reached.
        if(json.getInt(STRINGS[0]) == 4) return Check.fromJson(json, lifecycleManager);
        else throw new DecodeException(STRINGS[1]);
    }

    protected abstract JSONObject toJson();

    public abstract List<ElementData> getConditions();

    public abstract int getType();

    public abstract List<String> getKeys();
}
