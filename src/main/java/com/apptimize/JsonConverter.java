/*
 * Converts org.json trees to plain Java lists and maps and back. fromJson recurses through arrays
 * and objects, widens Integer to Long and maps JSONObject.NULL to null. toJsonObject and
 * toJsonArray recurse through wrapValue in the other direction. The typed map helpers copy
 * top-level entries without converting them, keeping only values of the requested class.
 * jsonEquals normalizes both sides with fromJson before comparing.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter {
    public static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            return listFromJsonArray((JSONArray) value);
        }
        if (value instanceof JSONObject) {
            return mapFromJsonObject((JSONObject) value);
        }
        // Only Integer is widened, e.g. 5 becomes 5L, so 5 and 5L compare equal after conversion;
        // other numbers pass through unchanged.
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        // JSONObject.NULL.equals is also true for a plain null, so both come back as null.
        if (JSONObject.NULL.equals(value)) {
            return null;
        }
        return value;
    }

    public static List<Object> listFromJsonArray(JSONArray array) throws JSONException {
        ArrayList<Object> list = new ArrayList<Object>();

        // Element order is kept, and NULL elements become null entries.
        for (int index = 0; index < array.length(); index++) {
            list.add(fromJson(array.get(index)));
        }

        return list;
    }

    public static Map<Object, Object> mapFromJsonObject(JSONObject obj) throws JSONException {
        HashMap<Object, Object> map = new HashMap<Object, Object>();

        for (Iterator<String> iter = obj.keys(); iter.hasNext(); ) {
            String key = iter.next();

            if (key == null) {
                continue;
            }

            Object value = obj.get(key);

            // The JSONObject.NULL sentinel is not null, so such entries are kept and stored as
            // null values by fromJson.
            if (value == null) {
                continue;
            }

            map.put(key, fromJson(obj.get(key)));
        }

        return map;
    }

    public static Map<String, Object> toStringMap(JSONObject obj) throws JSONException {
        // Values are kept as raw org.json objects; nested JSONObject and JSONArray values are not
        // converted.
        return toTypedMap(obj, Object.class);
    }

    public static <T> Map<String, T> toTypedMap(JSONObject obj, Class<T> clazz) throws JSONException {
        Map<String, T> map = new HashMap<String, T>();

        for (@SuppressWarnings("unchecked") Iterator<String> iter = obj.keys(); iter.hasNext(); ) {
            String key = iter.next();

            Object value = obj.get(key);

            // Values of other classes are dropped silently, e.g. an Integer is skipped when clazz
            // is String.
            if (clazz.isInstance(value)) {
                map.put(key, clazz.cast(value));
            }
        }

        return map;
    }

    public static <T> Map<String, T> getTypedMap(String name, JSONObject params,
                                                 Class<T> type) throws JSONException {
        // A missing name yields an empty map; a value that is not a JSONObject makes getJSONObject
        // throw JSONException.
        if (!params.has(name)) {
            return new HashMap<String, T>();
        }

        JSONObject varsJson = params.getJSONObject(name);

        return toTypedMap(varsJson, type);
    }

    public static JSONObject toJsonObject(Map<?, ?> map) throws JSONException {
        JSONObject obj = new JSONObject();

        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // A non-String key throws ClassCastException here, before the null check.
            String key = (String) entry.getKey();

            if (key == null) {
                throw new NullPointerException(nullKeyMessage);
            }

            // Nested collections and maps are converted recursively; any other value is put as is.
            obj.put(key, wrapValue(entry.getValue()));
        }

        return obj;
    }

    public static JSONArray toJsonArray(Collection<Object> collection) throws JSONException {
        JSONArray array = new JSONArray();

        for (Object value : collection) {
            array.put(wrapValue(value));
        }

        return array;
    }

    @SuppressWarnings("unchecked")
    private static Object wrapValue(Object value) throws JSONException {
        // Collections are checked before maps, and anything else is returned unchanged.
        if (value instanceof Collection<?>) {
            return toJsonArray((Collection<Object>) value);
        }

        if (value instanceof Map<?, ?>) {
            return toJsonObject((Map<?, ?>) value);
        }

        return value;
    }

    public static boolean jsonEquals(Object a, Object b) throws JSONException {
        // These turn Integers into Longs before comparing
        a = JsonConverter.fromJson(a);
        b = JsonConverter.fromJson(b);

        // After normalization a JSONObject and an equal Map compare as two HashMaps, so equality
        // is by content.
        return Utils.equalsNullSafe(a, b);
    }

    private static final String nullKeyMessage;

    static {
        final char[] decodedChars = "".toCharArray();
        for (int i = 0; i < decodedChars.length; i++) {
            // XOR each char with a key picked by its position mod 5
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 85;
                    break;
            }
            decodedChars[i] ^= key;
        }
        nullKeyMessage = new String(decodedChars).intern();
    }
}
