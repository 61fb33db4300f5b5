package com.apptimize;

import android.view.View;

class ViewEventForwarder implements ViewListener {
    final ActivityBindings activityBindings;

    private ViewEventForwarder(ActivityBindings activityBindings) {
        this.activityBindings = activityBindings;
    }

    @Override
    public void attachView(Element element, View view) {
        activityBindings.onViewShown(element, view);
    }

    @Override
    public void detachView(Element element) {
        activityBindings.onViewDetached(element);
    }
}
