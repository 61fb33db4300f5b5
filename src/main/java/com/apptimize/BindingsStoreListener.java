package com.apptimize;

/**
 * New results in the Store: the visual layer re-applies its changes.
 */
class BindingsStoreListener implements StoreListener {
    final ActivityBindings bindings;

    BindingsStoreListener(ActivityBindings bindings, Object marker) {
        this.bindings = bindings;
    }

    @Override
    public void onChanged() {
        ActivityBindings.callRequestRefresh(bindings, false);
    }
}
