package com.apptimize;

import android.content.res.Resources;
import android.view.View;

/**
 * The view a drawable value is made for; its resources size the drawable.
 */
final class ViewWrapper {
    private final View view;

    ViewWrapper(View view) {
        this.view = view;
    }

    Resources getResources() {
        return view == null ? null : view.getResources();
    }
}
