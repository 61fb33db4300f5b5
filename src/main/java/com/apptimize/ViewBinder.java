package com.apptimize;

/**
 * Supplies the windows shown over an Activity (popups) to the listener that binds their views.
 */
class ViewBinder {
    private final UiThreadPoster scheduler;
    private final LifecycleManager config;
    private final PopupWindowHook popupHook = new PopupWindowHook();

    ViewBinder(UiThreadPoster scheduler, LifecycleManager config) {
        this.scheduler = scheduler;
        this.config = config;
        popupHook.install();
    }

    void setEventForwarder(ViewListener listener) {
        popupHook.listeners.clear();
        popupHook.listeners.add(listener);
    }
}
