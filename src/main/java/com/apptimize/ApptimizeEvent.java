/*
 * Subclasses pass a builder whose session, sequence number, times and attributes are copied into
 * final fields at construction. toJson asks the subclass for its own fields first, then writes the
 * shared ones into the same object. The static readers pull single shared fields back out of such
 * JSON, so they must use the same keys that toJson writes.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the SDK's events: the fields its builder stamps (session, sequence number, times, user attributes),
 * written to JSON together with the fields of the event's own type.
 */
public abstract class ApptimizeEvent {
    // The JSON keys are hidden strings (blank).
    private static final String[] keys = {"", "", "", "", "", "", "", "", ""};

    final long id;
    private final ApptimizeEventType type;
    final String sessionId;
    final long monotonicTime;
    final long clientTime;
    private final long referenceTime;
    final long senderStartTime;
    final Map<String, Object> attributes;

    protected ApptimizeEvent(BaseQueryBuilder<?, ?> builder) {
        this.type = builder.getType();
        this.sessionId = builder.sessionId;
        this.id = builder.sequenceNumber;
        this.monotonicTime = builder.monotonicTime;
        this.clientTime = builder.getClientTime();
        this.referenceTime = builder.getReferenceTime();
        this.senderStartTime = builder.senderStartTime;
        this.attributes = builder.getAttributes();
    }

    // Writes the fields of the event's own type.
    protected abstract void populateJson(JSONObject json) throws JSONException;

    /**
     * The shared fields are put after populateJson, so on a key both write, the shared value
     * replaces the subclass's.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        populateJson(json);
        json.put(keys[1], type.name());
        json.put(keys[2], sessionId);
        json.put(keys[3], clientTime);
        json.put(keys[4], referenceTime);
        json.put(keys[5], senderStartTime);
        // With no attributes the key is not written, and getAttributes on that JSON throws
        // JSONException from getJSONObject.
        if (attributes != null) {
            json.put(keys[6], JsonConverter.toJsonObject(attributes));
        }
        json.put(keys[7], monotonicTime);
        json.put(keys[0], id);
        return json;
    }

    /**
     * readId and getSequenceNumber read the same key, since the id is the builder's sequence
     * number.
     */
    static long readId(JSONObject json) throws JSONException {
        return json.getLong(keys[0]);
    }

    static long getSequenceNumber(JSONObject json) throws JSONException {
        return json.getLong(keys[0]);
    }

    static long getTimestamp(JSONObject json) throws JSONException {
        return json.getLong(keys[7]);
    }

    static Map<String, Object> getAttributes(JSONObject json) throws JSONException {
        return JsonConverter.toStringMap(json.getJSONObject(keys[6]));
    }

    /**
     * org.json's isNull is true for a missing key as well as an explicit null, so both give null
     * here.
     */
    static String getSessionId(JSONObject json) throws JSONException {
        return json.isNull(keys[2]) ? null : json.getString(keys[2]);
    }
}
