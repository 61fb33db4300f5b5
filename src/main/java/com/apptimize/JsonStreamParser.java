/*
 * Parses a response body into a JSONObject with the connection manager's jsonParser, and fills the
 * base class's request descriptors at construction. The request id joins the caller's id, the app
 * key, a fixed separator and a non-negative random number, and value is set to a fixed constant.
 * Parser failures leave as an IOException that parseStream does not declare.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Parses an input stream into a {@link JSONObject}.
 */
class JsonStreamParser extends StreamParser<JSONObject>
{
    
    final ConnectionManager connectionManager;

    private static final String[] STRINGS = {
        decode(""),
        decode("")
    };

    public JsonStreamParser(ConnectionManager connectionManager, String requestId, String contentType)
    {
        super(connectionManager);
        this.connectionManager = connectionManager;
        this.requestId = requestId + connectionManager.appKey +
                STRINGS[0] + Math.abs((long) connectionManager.random.nextInt());
        this.contentType = contentType;
        this.value = STRINGS[1];
    }

    @Override
    public JSONObject parseStream(final InputStream inputStream)
    {
        try {
            return this.connectionManager.jsonParser.parse(inputStream);
        } catch (ParserException e) {
            //wrap in ioexception
            throw sneakyThrow(new IOException(e));
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the IOException escapes without a throws clause; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
