package com.apptimize;

/**
 * Supplies the windows shown over an Activity (popups) to the listener that binds their views.
 */
class ViewBinder {
    private final UiThreadPoster scheduler;
    private final LifecycleManager lifecycleManager;
    private final PopupWindowHook popupHook = new PopupWindowHook();

    ViewBinder(UiThreadPoster scheduler, LifecycleManager lifecycleManager) {
        this.scheduler = scheduler;
        this.lifecycleManager = lifecycleManager;
        popupHook.install();
    }

    void setEventForwarder(ViewListener listener) {
        popupHook.listeners.clear();
        popupHook.listeners.add(listener);
    }
}
