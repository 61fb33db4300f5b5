/*
 * On every scroll change in the observed view tree, refreshes the session recorder of the held
 * ActivityBindings.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {

    final ActivityBindings bindings;

    ScrollListener(final ActivityBindings bindings) {
        this.bindings = bindings;
    }

    @Override
    public void onScrollChanged() {
        bindings.sessionRecorder.refresh();
    }
}
