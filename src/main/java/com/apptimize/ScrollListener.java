package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {

    final ActivityBindings bindings;

    ScrollListener(final ActivityBindings activityViewObserver) {
        this.bindings = activityViewObserver;
    }

    @Override
    public void onScrollChanged() {
        bindings.sessionRecorder.refresh();
    }
}
