package com.apptimize;

public interface ComponentFactory {
    v4 create(ActivityCallbacks callbacks);
}
