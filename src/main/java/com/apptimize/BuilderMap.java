/*
 * HashMap filled at construction with two entries: the fixed STRINGS[2] under STRINGS[0], and the
 * builder's current text under STRINGS[1].
 */
package com.apptimize;

import java.util.HashMap;

final class BuilderMap extends HashMap<String, Object> {

    final StringBuilder builder;

    private static final String[] STRINGS = {
        decode(""),
        decode(""),
        decode("")
    };

    // Strings are stored XOR-masked with a five-character key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        // Each character is XORed with one of five constants chosen by index mod 5.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    BuilderMap(StringBuilder builder) {
        super();
        this.builder = builder;

        this.put(STRINGS[0], STRINGS[2]);
        // A snapshot of the text is taken here; later appends to builder do not change this entry
        // even though the field keeps the builder.
        this.put(STRINGS[1], this.builder.toString());
    }
}
