package com.apptimize;

import android.view.View;

/**
 * Knows the recycling view groups of the app's own class loader, whose children carry their position in their
 * layout parameters; ViewTreeCollector binds their children.
 */
class ViewWrapperHelper {
    private static final String wrappedClassName = "androidx.recyclerview.widget.RecyclerView";
    private static volatile Class<?> wrappedClass;
    private final ViewBindingFactory factory;
    private final ClassLoader appClassLoader;
    private final LifecycleManager lifecycleManager;
    private boolean loaded;

    ViewWrapperHelper(ViewBindingFactory factory, ClassLoader appClassLoader, LifecycleManager lifecycleManager) {
        this.factory = factory;
        this.appClassLoader = appClassLoader;
        this.lifecycleManager = lifecycleManager;
    }

    // Loads the recycling view class from the app, once, before the first view is bound.
    void prepare(View view) {
        if (loaded || appClassLoader == null) {
            return;
        }
        loaded = true;
        try {
            wrappedClass = Class.forName(wrappedClassName, false, appClassLoader);
        } catch (ClassNotFoundException e) {
            wrappedClass = null;
        }
    }

    static boolean isWrappedView(View view) {
        Class<?> type = wrappedClass;
        return type != null && type.isInstance(view);
    }
}
