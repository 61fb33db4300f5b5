/*
 * Parses a response stream into a JSONArray by delegating to ConnectionManager. On construction it
 * also builds and logs a request id.
 */
package com.apptimize;

import java.io.InputStream;

import org.json.JSONArray;

class JsonArrayParser extends StreamParser<JSONArray> {
    public JsonArrayParser(ConnectionManager owner, String prefix, String param, String randomPrefix) {
        super(owner);
        this.manager = owner;
        // Widening to long before Math.abs keeps the number non-negative even for
        // Integer.MIN_VALUE, whose int absolute value would stay negative.
        this.requestId = String.format(prefix, param, Math.abs((long) owner.random.nextInt()), randomPrefix);
        this.value = "";
        ApptimizeLogger.debug(ConnectionManager.TAG, "" + this.requestId);
    }

    @Override
    public JSONArray parseStream(InputStream stream) {
        return ConnectionManager.parseJsonArray(this.manager, stream);
    }

    final ConnectionManager manager;
}
