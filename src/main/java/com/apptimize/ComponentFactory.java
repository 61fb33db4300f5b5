package com.apptimize;

public interface ComponentFactory {
    ListenerHandle create(ActivityCallbacks callbacks);
}
