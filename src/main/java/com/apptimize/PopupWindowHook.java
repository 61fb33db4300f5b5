/*
 * Installs one shared PopupInvocationHandler, built with this object, on the three PopupWindow
 * methods that show a popup. It also keeps a list of view listeners.
 */
package com.apptimize;

import android.view.View;
import android.widget.PopupWindow;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hooks the calls that show a PopupWindow, so that its views are bound like an Activity's.
 */
class PopupWindowHook {
    static final String tag = PopupWindowHook.class.getSimpleName();
    /**
     * Copy-on-write, so the list can be iterated while listeners are added or removed.
     */
    final List<ViewListener> listeners = new CopyOnWriteArrayList<ViewListener>();

    void install() {
        try {
            PopupInvocationHandler handler = new PopupInvocationHandler(this);
            ApptimizeCore.addHookIfAbsent(PopupWindow.class.getMethod("showAsDropDown", View.class), handler);
            ApptimizeCore.addHookIfAbsent(PopupWindow.class.getMethod("showAsDropDown", View.class, int.class, int.class), handler);
            ApptimizeCore.addHookIfAbsent(PopupWindow.class.getMethod("showAtLocation", View.class, int.class, int.class, int.class), handler);
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.error(tag, e.getMessage(), e);
        }
    }
}
