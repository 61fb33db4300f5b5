/*
 * Binds a ViewComponent to a view through a controller that a ViewBindingFactory creates, and
 * keeps a ViewState that always has the current component attached. The three static factories
 * differ only in the lookup key and classes given to ViewComponent.create and in whether the
 * controller is resumed. Construction checks that the factory's poster is running, attaches the
 * component to the state, binds the view and calls onEnd. The ViewCallback methods mostly delegate
 * to the controller. Changing the component or the state re-attaches the component and calls onEnd
 * again.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ComponentBinder implements ViewCallback {
    public final ReflectionCallbacks controller;

    private ViewState state;
    private ViewComponent component;

    private static final String TAG;
    /**
     * Filled in the static block; forView, forObject and forActivity use entries 0, 1 and 2 as the
     * kind passed to ViewComponent.create.
     */
    private static final String[] LOOKUP_KEYS;

    public static ComponentBinder forActivity(Activity activity, ViewState state, ViewBindingFactory bindingFactory) {
        // An activity binds its root view, with the activity's own class and no second class.
        ViewComponent component = ViewComponent.create(LOOKUP_KEYS[2], activity.getClass(), null);
        return new ComponentBinder(component, ViewUtils.getRootView(activity), state, bindingFactory);
    }

    public static ComponentBinder forView(Element element, Activity activity, View view, ViewState state, ViewBindingFactory bindingFactory) {
        // A view is keyed by the class of the element's owner together with the hosting activity's
        // class.
        ViewComponent component = ViewComponent.create(LOOKUP_KEYS[0], element.getOwner().getClass(), activity.getClass());
        return new ComponentBinder(component, view, state, bindingFactory);
    }

    public static ComponentBinder forObject(Object object, View view, Integer id, ViewState state, ViewBindingFactory bindingFactory) {
        // Only this variant passes an id, and only it calls onResume on the controller after
        // construction.
        ViewComponent component = ViewComponent.create(LOOKUP_KEYS[1], object.getClass(), null, id);
        ComponentBinder binder = new ComponentBinder(component, view, state, bindingFactory);
        binder.controller.onResume();
        return binder;
    }

    private ViewState attachComponent(ViewState state) {
        return state.withComponent(getComponent(), new ComponentEntry());
    }

    private ComponentBinder(ViewComponent component, View view, ViewState state,
                            ViewBindingFactory bindingFactory) {
        // Checked first, so nothing is attached or bound unless the poster is running.
        bindingFactory.getPoster().verifyRunning();

        // The component must be set before attachComponent, which reads it through getComponent.
        this.component = component;
        this.state = attachComponent(state);
        // The state is already set when bindView receives this binder, so getState returns the
        // attached state from the start.
        this.controller = bindingFactory.bindView(view, this, null);
        // Called once after binding, the same call setState makes after each state change.
        this.controller.onEnd();
    }

    // ViewCallback

    @Override
    public ViewState getState() {
        return state;
    }

    @Override
    public void collectNodes(Set<ViewCallback> callbacks) {
        // The controller and its nodes are added, but not this binder itself.
        callbacks.add(controller);
        controller.collectNodes(callbacks);
    }

    @Override
    public JSONObject toJson() {
        return serializeController();
    }

    private JSONObject serializeController() {
        return controller.toJson();
    }

    @Override
    public List<ViewComponent> getPropertyList() {
        // A new single-element list is built on each call, so callers may change it freely.
        List<ViewComponent> components = new ArrayList<ViewComponent>();

        components.add(getComponent());

        return components;
    }

    private ViewComponent getComponent() {
        return this.component;
    }

    /**
     * The component is replaced first, so setState attaches the new component rather than the old
     * one.
     */
    public void replaceComponent(ViewComponent component, ViewState state) {
        this.component = component;

        setState(state);
    }

    @Override
    public void syncChildren(boolean recursive, Set<ViewCallback> callbacks) {
        // The recursive argument is ignored; the controller is always asked to sync recursively.
        controller.syncChildren(true, callbacks);
    }

    public void setState(ViewState newState) {
        // Each new state gets a fresh ComponentEntry for the current component.
        state = attachComponent(newState);

        controller.onEnd();
    }

    static {
        String[] keys = new String[] { "", "", "" };
        for (int index = 0; index < keys.length; index++) {
            final char[] decodedChars = keys[index].toCharArray();
            for (int i = 0; i < decodedChars.length; i++) {
                // XOR each char with a key picked by its position mod 5
                int key;
                switch (i % 5) {
                    case 0:
                        key = 75;
                        break;
                    case 1:
                        key = 93;
                        break;
                    case 2:
                        key = 21;
                        break;
                    case 3:
                        key = 48;
                        break;
                    default:
                        key = 98;
                        break;
                }
                decodedChars[i] ^= key;
            }
            // intern returns the pooled instance, so equal strings share one object.
            keys[index] = new String(decodedChars).intern();
        }
        LOOKUP_KEYS = keys;
        TAG = ComponentBinder.class.getSimpleName();
    }

}
