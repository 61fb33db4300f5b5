/*
 * Wraps an exception as a map with a single entry, the encrypted text of its stack trace, and also
 * keeps the owning recorder and the original exception as fields.
 */
package com.apptimize;

import java.util.HashMap;

class ExceptionReport extends HashMap<String, Object> {
    private static final String key = decode("");

    final EventRecorder owner;
    final Exception exception;

    // Restores a masked string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 51;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 2;
                    break;
                case 3:
                    mask = 98;
                    break;
                default:
                    mask = 125;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    ExceptionReport(EventRecorder owner, Exception exception) {
        super();

        this.owner = owner;
        this.exception = exception;

        // Encryption runs here in the constructor, so the map is complete as soon as it exists;
        // the plain text comes from Utils.stackTraceOf before it is passed to
        // StreamUtil.encryptWithPublicKey.
        put(key, StreamUtil.encryptWithPublicKey(Utils.stackTraceOf(exception)));
    }
}
