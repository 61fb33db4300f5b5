/*
 * Tells whether a view is a view group whose class, or any superclass, has one of the two
 * ViewPager class names, matched by name so neither pager class has to be loadable.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

/**
 * Knows the pager-like view groups, whose children are bound by their page position rather than their index.
 */
class ViewTypeChecker {
    private static final String[] pagerClasses = {"androidx.viewpager.widget.ViewPager", "android.support.v4.view.ViewPager"};
    private final LifecycleManager lifecycleManager;

    ViewTypeChecker(LifecycleManager lifecycleManager) {
        this.lifecycleManager = lifecycleManager;
    }

    static boolean isSupportedViewGroup(View view) {
        return view instanceof ViewGroup && isSupported((ViewGroup) view);
    }

    static boolean isSupported(ViewGroup group) {
        // Walks from the group's own class up the superclass chain, so a subclass of either pager
        // also matches.
        for (Class<?> type = group.getClass(); type != null; type = type.getSuperclass()) {
            for (String name : pagerClasses) {
                if (type.getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
