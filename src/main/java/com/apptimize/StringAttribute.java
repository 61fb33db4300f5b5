/*
 * Holds one string value as an attribute and serializes it as a JSON object with two entries: a
 * fixed key mapped to a fixed value, and a second key mapped to the string.
 */
package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class StringAttribute extends BaseAttribute
{
    private String value;
    /**
     * Entries 0 and 1 form the fixed pair in toJson, and entry 2 is the key under which the value
     * is stored.
     */
    private static final String[] strings = { decode(""), decode(""), decode("") };

    // Decodes an XOR-masked string literal.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    StringAttribute(String value) {
        super();
        this.value = value;
    }

    /**
     * SneakyThrows lets a JSONException from put escape without a throws clause; with a null
     * value, org.json put removes the key, so the object then holds only the fixed entry.
     */
    @Override
    @SneakyThrows
    public JSONObject toJson()
    {
        JSONObject result = new JSONObject();
        result.put(strings[0], strings[1]);
        result.put(strings[2], value);
        return result;
    }

    public String getValue()
    {
        return value;
    }
}
