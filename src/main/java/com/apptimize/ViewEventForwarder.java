package com.apptimize;

import android.view.View;

class ViewEventForwarder implements ViewListener {
    final ActivityBindings activityBindings;

    ViewEventForwarder(ActivityBindings activityBindings, Object marker) {
        this.activityBindings = activityBindings;
    }

    @Override
    public void attachView(Element element, View view) {
        ActivityBindings.access$3400(activityBindings, element, view);
    }

    @Override
    public void detachView(Element element) {
        ActivityBindings.access$3500(activityBindings, element);
    }
}
