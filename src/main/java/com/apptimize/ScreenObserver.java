/*
 * Callbacks for a screen object being shown or hidden and for views and activities attaching to or
 * detaching from it.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

public interface ScreenObserver {

    void onScreenShown(Object obj);

    void onScreenHidden(Object obj);

    void onViewAttached(Object obj, View view);

    void onViewDetached(Object obj);

    void onActivityAttached(Object obj, Activity activity);
}
