package com.apptimize;

/**
 * A change that waits for an event of the view (its type) before it is processed.
 */
class ViewEvent {
    private final String type;
    private final Object data;

    ViewEvent(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    String getType() {
        return type;
    }

    Object getData() {
        return data;
    }
}
