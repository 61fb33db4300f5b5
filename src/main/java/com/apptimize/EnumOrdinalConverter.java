/*
 * Converts enum constants to their ordinal numbers and back, so an enum can pass through a
 * Converter between Number and that enum type. The constructor indexes every constant of the given
 * enum class by ordinal. toSerialized writes the ordinal, and fromSerialized looks the number up
 * in that index. Null is carried as Integer.MAX_VALUE in both directions, and a number that
 * matches no ordinal raises a JSONException whose message is errorFormat filled with the enum
 * class and the number.
 */
package com.apptimize;

import java.util.HashMap;

import org.json.JSONException;

import lombok.SneakyThrows;

public class EnumOrdinalConverter<T extends Enum<?>> implements Converter<Number, T> {
    private HashMap<Integer, T> valuesByOrdinal = new HashMap<Integer, T>();
    private Class<T> enumType;

    private static final String errorFormat = decode("");

    // strings are stored masked and unmasked once at class load
    private static String decode(final String masked) {
        final char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 5) {
                case 0:
                    mask = 94;
                    break;
                case 1:
                    mask = 29;
                    break;
                case 2:
                    mask = 18;
                    break;
                case 3:
                    mask = 116;
                    break;
                default:
                    mask = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public EnumOrdinalConverter(Class<T> enumType) {
        this.enumType = enumType;
        for (T val : enumType.getEnumConstants()) {
            valuesByOrdinal.put(val.ordinal(), val);
        }
    }

    @Override
    public Number toSerialized(T val) {
        if (val == null) {
            return Integer.MAX_VALUE;
        } else {
            return val.ordinal();
        }
    }

    @Override
    @SneakyThrows
    public T fromSerialized(Number val) {
        // Only a Number that equals an Integer of that value counts as null; any other number goes
        // on to the lookup, where intValue truncates, so 2.7 finds ordinal 2.
        if (val.equals(Integer.MAX_VALUE)) {
            return null;
        }

        if (valuesByOrdinal.containsKey(val.intValue())) {
            return valuesByOrdinal.get(val.intValue());
        } else {
            throw new JSONException(String.format(errorFormat, enumType, val.intValue()));
        }
    }

    @Override
    public Class<Number> serializedClass() { return Number.class; }

    @Override
    public Class<T> valueClass() { return enumType; }
}
