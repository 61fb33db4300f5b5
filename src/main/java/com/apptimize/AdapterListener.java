package com.apptimize;

import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * The node of an AdapterView: its children are bound by their adapter position, which stays with the item
 * while the list scrolls.
 */
class AdapterListener extends ViewTreeNode {
    private final ViewBindingFactory factory;

    AdapterListener(AdapterView<?> view, ViewCallback parent, Integer index, ViewBindingFactory factory) {
        super(view, parent, index, factory);
        this.factory = factory;
    }

    @Override
    protected List<ReflectionCallbacks> collectChildren() {
        List<ReflectionCallbacks> children = new ArrayList<>();
        AdapterView<?> view = (AdapterView<?>) getViewRef().get();
        if (view == null) {
            return children;
        }
        int first = view.getFirstVisiblePosition();
        for (int i = 0; i < view.getChildCount(); i++) {
            children.add(factory.bindView(view.getChildAt(i), this, first + i));
        }
        return children;
    }
}
