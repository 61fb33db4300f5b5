/*
 * Mirrors one Android view as a node in a tree and recomputes the view's ViewState from its
 * parent's state. The view is held weakly. onEnd resolves a new state and applies it when the old
 * or new state is non-empty: children recompute, updated values are processed, overridden bindings
 * the new state does not touch are restored, and listener attachment is scheduled. onMethod reacts
 * to hook calls by queuing an override update and re-resolving, with the pending set and updating
 * flag preventing re-entry. toJson serializes the view, its bindings with overrides applied, and
 * its subtree. After onResume freezes the node, parent and index stop changing and syncChildren
 * skips it unless uiRebuild is set.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTreeNode implements ReflectionCallbacks {
    static final String TAG = ViewTreeNode.class.getSimpleName();
    final BindingRegistry registry;
    private final ViewBindingFactory factory;
    private List<ViewEvent> events = new ArrayList();
    private final ResourceProvider resourceProvider;
    /**
     * Set by onResume and never cleared here; while true, onNext keeps the old parent and index
     * and syncChildren returns early unless uiRebuild is true.
     */
    private boolean frozen = false;
    private Integer index;
    private List<ReflectionCallbacks> children;
    ViewState state;
    /**
     * Per-hook values shared with ViewValueResolver and the override tasks. resetOverrides
     * compares them with the view's live values, and buildSnapshot reports them in place of the
     * live values.
     */
    Map<HookFactory<?, ?, ?>, Object> overrides;
    private ViewCallback parent;
    private final UiThreadPoster poster;
    /**
     * Hooks currently being handled in onMethod; a repeat call for a hook already in the set is
     * ignored, so a change that fires the same hook again does not recurse.
     */
    private Set<HookFactory<?, ?, ?>> pending = new HashSet();
    /**
     * True while resetOverrides runs; onMethod ignores hook calls during that time, so reading
     * hook values while restoring is not treated as a new change.
     */
    boolean updating = false;
    private final WeakReference<View> viewRef;
    /**
     * Version of the last applied state; null until applyState first replaces the state.
     */
    private Integer version = null;

    /**
     * Starts with an empty state and no children; only onBegin and onError fill the child list.
     */
    public ViewTreeNode(View view, ViewCallback parent, Integer index, ViewBindingFactory factory) {
        this.viewRef = new WeakReference<>(view);
        this.parent = parent;
        this.index = index;
        this.overrides = new HashMap();
        this.factory = factory;
        this.registry = factory.getRegistry();
        this.poster = factory.getPoster();
        this.resourceProvider = factory.getResourceProvider();
        this.children = new ArrayList();
        this.state = ViewState.empty();
    }

    @Override
    public void onBegin() {
        onEnd();
        this.children = collectChildren();
    }

    @Override
    public void onNext(ViewCallback parent, Integer index) {
        if (!this.frozen) {
            this.parent = parent;
            this.index = index;
        }
        onEnd();
    }

    @Override
    public void onResume() {
        this.frozen = true;
    }

    /**
     * Resolves this view's descriptor against the parent's state through a resolver that sees the
     * current overrides. A cleared view yields an empty state, which applyState ignores when the
     * current state is also empty.
     */
    private ViewState buildState() {
        View host = this.viewRef.get();
        if (host == null) {
            return ViewState.empty();
        }
        return this.parent.getState().resolve(createDescriptor(host), new ViewValueResolver(this.registry, host, this.overrides));
    }

    @Override
    public void onEnd() {
        applyState(buildState());
    }

    private void applyState(ViewState state) {
        // Nothing happens when both old and new states are empty, so repeated empty resolutions
        // skip the cascade and listener work.
        if (!this.state.isEmpty() || !state.isEmpty()) {
            EventLogger.logEvent("" + this.index + "" + this.state.getUpdatedViews().size(), this.viewRef.get());
            this.state = state;
            // State is replaced before the cascade because collectChildren passes this node to
            // bindView as the children's parent, and a child's buildState reads parent.getState().
            for (ReflectionCallbacks child : this.children) {
                child.onEnd();
            }
            for (UpdatedView view : this.state.getUpdatedViews()) {
                EventLogger.logValue("", view);
                this.resourceProvider.process(view.getData());
            }
            // Overrides on bindings the new state changes are kept; every other overridden binding
            // whose live value differs is restored.
            resetOverrides(changedBindings(state));
            this.events = this.state.getEvents();
            attachListeners();
            this.version = state.getVersion();
        }
    }

    @Override
    public JSONObject toJson() {
        return buildSnapshot();
    }

    /**
     * Binds each direct child for which isNotAdapterView returns true, using its position in the
     * ViewGroup as index. With three children where the middle one fails the check, the kept nodes
     * get indexes 0 and 2. A non-group or cleared view gives an empty list.
     */
    protected List<ReflectionCallbacks> collectChildren() {
        List<ReflectionCallbacks> ret = new ArrayList<>();
        View view = this.viewRef.get();
        if (view == null) {
            return ret;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int numChildren = viewGroup.getChildCount();
            int i = 0;
            while (true) {
                if (i >= numChildren) {
                    break;
                } else if (this.factory.isNotAdapterView(viewGroup.getChildAt(i))) {
                    ret.add(this.factory.bindView(viewGroup.getChildAt(i), this, Integer.valueOf(i)));
                }
                i++;
            }
        }
        return ret;
    }

    @Override
    public void onError() {
        // Rebuilds the child list, gathers every descendant of the new tree, then syncs each old
        // child against that set. Old nodes missing from it clear their overrides unless they are
        // frozen.
        List<ReflectionCallbacks> oldChildren = this.children;
        this.children = collectChildren();
        Set<ViewCallback> allChildren = new HashSet<>();
        collectNodes(allChildren);
        for (ReflectionCallbacks oldChild : oldChildren) {
            oldChild.syncChildren(false, allChildren);
        }
    }

    @Override
    public void collectNodes(Set<ViewCallback> set) {
        for (ReflectionCallbacks child : this.children) {
            set.add(child);
            child.collectNodes(set);
        }
    }

    @SneakyThrows
    private JSONObject buildSnapshot() {
        this.poster.verifyRunning();
        View view = this.viewRef.get();
        if (view == null) {
            return new JSONObject();
        }
        JSONObject json = describeView(view);
        JSONArray childrenJson = new JSONArray();
        JSONArray bindingsJson = this.registry.collectFromView(view);
        applyOverrides(view, bindingsJson);
        // An empty bindings array only causes a forced verbose log; the snapshot is still
        // returned.
        if (bindingsJson.length() == 0) {
            ApptimizeLogger.verboseForced(TAG, "" + view.getClass().getName());
        }
        for (ViewCallback child : this.children) {
            childrenJson.put(child.toJson());
        }
        json.put("", childrenJson);
        json.put("", bindingsJson);
        return json;
    }

    @SneakyThrows
    private void applyOverrides(View view, JSONArray bindingsJson) {
        for (int i = 0; i < bindingsJson.length(); i++) {
            JSONObject binding = bindingsJson.getJSONObject(i);
            HookFactory<?, ?, ?> hook = this.registry.find(view, binding.getString(""));
            Object value = this.overrides.containsKey(hook) ? this.overrides.get(hook) : binding.get("");
            binding.put("", value);
        }
    }

    @Override
    public ViewState getState() {
        return this.state;
    }

    @Override
    public List<ViewComponent> getPropertyList() {
        View view = this.viewRef.get();
        if (view == null) {
            return new ArrayList<>();
        }
        List<ViewComponent> descriptors = this.parent.getPropertyList();
        descriptors.add(createDescriptor(view));
        return descriptors;
    }

    protected ViewComponent createDescriptor(View view) {
        return ViewComponent.create("", view.getClass(), null, this.index);
    }

    @SneakyThrows
    private JSONObject describeView(View view) {
        Point location = ViewUtils.getScreenLocation(view);
        JSONObject json = new JSONObject();
        if (DebugFlags.logViewStrings) {
            json.put("", JSONObject.quote(view.toString()));
        }
        json.put("", view.getLeft() + location.x);
        json.put("", view.getClass().getName());
        json.put("", ViewComponent.toJson(getPropertyList()));
        json.put("", getClickActions(view));
        json.put("", describeChildren(view));
        json.put("", view.getWidth());
        json.put("", view.getTop() + location.y);
        json.put("", view.getHeight());
        json.put("", ViewUtils.isHidden(view));
        if (view instanceof ViewGroup) {
            json.put("", ClipChecker.clipChildren((ViewGroup) view));
        }
        return json;
    }

    private JSONObject describeChildren(View view) {
        return new ViewDetailsObject(this, view);
    }

    protected JSONArray getClickActions(View view) {
        // Returns a one-element array for clickable views and an empty array otherwise.
        JSONArray actions = new JSONArray();
        if (view.isClickable()) {
            actions.put("");
        }
        return actions;
    }

    @Override
    public void syncChildren(boolean uiRebuild, Set<ViewCallback> allChildren) {
        if (this.frozen && !uiRebuild) {
            return;
        }
        if (!allChildren.contains(this)) {
            clearOverrides();
        }
        for (ViewCallback child : this.children) {
            child.syncChildren(false, allChildren);
        }
    }

    // The bindings that state changes on this node's view.
    private Set<HookFactory<?, ?, ?>> changedBindings(ViewState state) {
        Set<HookFactory<?, ?, ?>> changed = new HashSet<>();
        View view = this.viewRef.get();
        // When the view has been cleared, the loop adds nothing, so the result is empty.
        for (UpdatedView updated : state.getUpdatedViews()) {
            if (view != null) {
                changed.add(this.registry.find(view, updated.getProperty()));
            }
        }
        return changed;
    }

    private void clearOverrides() {
        resetOverrides(Collections.emptySet());
    }

    @SneakyThrows
    private void resetOverrides(Collection<HookFactory<?, ?, ?>> skip) {
        this.poster.checkUiThread();
        View view = this.viewRef.get();
        if (view != null) {
            // The previous flag is restored in finally, so a nested call does not clear it early
            // and an exception still resets it.
            boolean storedUpdateFlag = this.updating;
            this.updating = true;
            try {
                if (!this.overrides.isEmpty()) {
                    for (Map.Entry<HookFactory<?, ?, ?>, Object> entry : this.overrides.entrySet()) {
                        HookFactory<?, ?, ?> hook = entry.getKey();
                        if (skip.contains(hook)) {
                            continue;
                        }
                        boolean restore = true;
                        try {
                            if (JsonConverter.jsonEquals(hook.getValue(view), entry.getValue())) {
                                restore = false;
                            }
                        } catch (ResolveException e) {
                            ApptimizeLogger.warning(TAG, "" + hook.getName(), e);
                        } catch (JSONException e2) {
                            ApptimizeLogger.warning(TAG, "" + hook.getName(), e2);
                        }
                        if (restore) {
                            this.poster.postToViewAsync(view, new RestoreOverrideTask(this, hook, view, entry.getValue()));
                        }
                    }
                }
            } finally {
                this.updating = storedUpdateFlag;
            }
        }
    }

    /**
     * Throws when called off the main thread. For a hook with a stored override and a live view,
     * it runs an OverrideUpdateTask in UI context; hooks without an override are ignored.
     */
    private void queueOverride(HookFactory<?, ?, ?> hook) {
        if (!ThreadUtil.isMainThread()) {
            throw new IllegalStateException("");
        } else if (this.overrides.containsKey(hook)) {
            View view = this.viewRef.get();
            if (view != null) {
                this.poster.runInUiContext(new OverrideUpdateTask(this, hook, view));
            }
        }
    }

    private void attachListeners() {
        View view = this.viewRef.get();
        if (view != null) {
            // Scheduled only while the view is alive; AttachListenersTask receives both this node
            // and the view.
            this.poster.postToView(view, new AttachListenersTask(this, view));
        }
    }

    @Override
    public void onMethod(HookFactory<?, ?, ?> hook, Method method) {
        // Handles a hook call only when no override reset is running and the same hook is not
        // already in progress. The hook is removed from pending in finally, even if queueOverride
        // or onEnd throws.
        if (!this.updating && !this.pending.contains(hook)) {
            try {
                this.pending.add(hook);
                if (DebugFlags.verifyHookCallers) {
                    CallerVerifier.verifyInvocation(hook, method);
                }
                queueOverride(hook);
                onEnd();
            } finally {
                this.pending.remove(hook);
            }
        }
    }

    protected WeakReference<View> getViewRef() {
        return this.viewRef;
    }

    @Override
    public void onCancel() {
        // Events are replaced on every applied state change, so this loop sees the latest list; it
        // is empty before the first change.
        for (ViewEvent entry : this.events) {
            if (entry.getType().equals("")) {
                this.resourceProvider.process(entry.getData());
            }
        }
    }

    @Override
    public void onPause() {
        // Uses the same event list as onCancel and processes the data of the matching events in
        // the same way.
        for (ViewEvent entry : this.events) {
            if (entry.getType().equals("")) {
                this.resourceProvider.process(entry.getData());
            }
        }
    }
}
