/*
 * Answers every attribute query at once by calling the callback's success method.
 */
package com.apptimize;

public class CompletionNotifier implements EventListener {
    @Override
    public void query(AttributeKind kind, Attribute attribute, EvalContext context, LoadCallback callback) {
        callback.onSuccess();
    }
}
