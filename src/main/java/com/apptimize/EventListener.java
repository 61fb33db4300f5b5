package com.apptimize;

/**
 * A part that must be ready before a result is built (images loaded, URL lists
 * fetched); it answers through the callback.
 */
public interface EventListener {
    void query(AttributeKind kind, Attribute attribute, EvalContext context, LoadCallback callback);
}
