package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Takes the events that EventSender builds and keeps the session, sequence and flush state over them.
 */
interface EventPipeline {
    void submitEvent(BaseQueryBuilder<?, ?> event, DeliveryMode mode);

    void setSessionId(String sessionId);

    void requestFlush();

    void beginFlush();

    void endFlush();

    void enqueueFilteredFlush(Set<EventCategory> categories);

    void enqueueResponse(List<JSONObject> events, HttpURLConnection connection);

    void close();

    boolean isClosed();
}
