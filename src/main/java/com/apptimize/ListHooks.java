/*
 * install registers and binds two hooks, each naming a property, a hook kind, a value handler and
 * the setter found by reflection.
 */
package com.apptimize;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Bindings of lists: a ListView's divider height and whether a list scrolls fast.
 */
public class ListHooks {
    public static void install(BindingRegistry registry) {
        // Integer.TYPE is the primitive int, which matches setDividerHeight(int); the boxed
        // Integer class would not match.
        registry.registerAndBind(HookFactory.create(
            "dividerHeight",
            HookFactory.STANDARD,
            new ValueAdapter(),
            ReflectionUtils.findMethod(ListView.class, Integer.TYPE, "setDividerHeight")));
        registry.registerAndBind(HookFactory.create(
            "fastScrollEnabled",
            HookFactory.DEFAULT,
            Constants.forType(Boolean.class),
            ReflectionUtils.findMethod(AbsListView.class, Boolean.TYPE, "setFastScrollEnabled")));
    }
}
