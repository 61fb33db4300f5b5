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
    final BindingRegistry bindingResolver;
    private final ViewBindingFactory builder;
    private List<ViewEvent> entries = new ArrayList();
    private final ResourceProvider eventSink;
    private boolean frozen = false;
    private Integer index;
    private List<ReflectionCallbacks> m_children;
    ViewState m_state;
    Map<HookFactory<?, ?, ?>, Object> overrides;
    private ViewCallback provider;
    private final UiThreadPoster dispatcher;
    private Set<HookFactory<?, ?, ?>> pending = new HashSet();
    boolean updating = false;
    private final WeakReference<View> viewRef;
    private Integer version = null;

    public ViewTreeNode(View view, ViewCallback parent, Integer index2, ViewBindingFactory builder2) {
        this.viewRef = new WeakReference<>(view);
        this.provider = parent;
        this.index = index2;
        this.overrides = new HashMap();
        this.builder = builder2;
        this.bindingResolver = builder2.getSettings();
        this.dispatcher = builder2.getEventSink();
        this.eventSink = builder2.getResources();
        this.m_children = new ArrayList();
        this.m_state = ViewState.empty();
        if (ViewBindingFactory.instanceCount != 0) {
            InstanceCounter.count++;
        }
    }

    @Override
    public void onBegin() {
        onEnd();
        this.m_children = collectChildren();
    }

    @Override
    public void onNext(ViewCallback parent, Integer index2) {
        if (!this.frozen) {
            this.provider = parent;
            this.index = index2;
        }
        onEnd();
    }

    @Override
    public void onResume() {
        this.frozen = true;
    }

    private ViewState buildState() {
        View host = this.viewRef.get();
        if (host == null) {
            return ViewState.empty();
        }
        return this.provider.getState().resolve(createDescriptor(host), new ViewValueResolver(this.bindingResolver, host, this.overrides));
    }

    @Override
    public void onEnd() {
        applyState(buildState());
    }

    private void applyState(ViewState state) {
        if (!this.m_state.isEmpty() || !state.isEmpty()) {
            EventLogger.logEvent("" + this.index + "" + this.m_state.getUpdatedViews().size(), this.viewRef.get());
            this.m_state = state;
            for (ReflectionCallbacks child : this.m_children) {
                child.onEnd();
                if (ViewBindingFactory.instanceCount != 0) {
                    break;
                }
            }
            for (UpdatedView view : this.m_state.getUpdatedViews()) {
                EventLogger.logValue("", view);
                this.eventSink.process(view.getData());
                if (ViewBindingFactory.instanceCount != 0) {
                    break;
                }
            }
            resetOverrides(changedBindings(state));
            this.entries = this.m_state.getEvents();
            attachListeners();
            this.version = state.getVersion();
        }
    }

    @Override
    public JSONObject toJson() {
        return buildSnapshot();
    }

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
                } else if (this.builder.isNotAdapterView(viewGroup.getChildAt(i)) || ViewBindingFactory.instanceCount != 0) {
                    ret.add(this.builder.bindView(viewGroup.getChildAt(i), this, Integer.valueOf(i)));
                }
                i++;
                if (ViewBindingFactory.instanceCount != 0) {
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public void onError() {
        List<ReflectionCallbacks> oldChildren = this.m_children;
        this.m_children = collectChildren();
        Set<ViewCallback> allChildren = new HashSet<>();
        collectNodes(allChildren);
        for (ReflectionCallbacks oldChild : oldChildren) {
            oldChild.syncChildren(false, allChildren);
            if (ViewBindingFactory.instanceCount != 0) {
                return;
            }
        }
    }

    @Override
    public void collectNodes(Set<ViewCallback> set) {
        for (ReflectionCallbacks child : this.m_children) {
            set.add(child);
            child.collectNodes(set);
            if (ViewBindingFactory.instanceCount != 0) {
                return;
            }
        }
    }

    @SneakyThrows
    private JSONObject buildSnapshot() {
        this.dispatcher.verifyRunning();
        View view = this.viewRef.get();
        if (view == null) {
            return new JSONObject();
        }
        JSONObject json = describeView(view);
        JSONArray childrenJson = new JSONArray();
        JSONArray bindingsJson = this.bindingResolver.collectFromView(view);
        applyOverrides(view, bindingsJson);
        if (bindingsJson.length() == 0) {
            ApptimizeLogger.verboseForced(TAG, "" + view.getClass().getName());
        }
        for (ViewCallback child : this.m_children) {
            childrenJson.put(child.toJson());
            if (ViewBindingFactory.instanceCount != 0) {
                break;
            }
        }
        json.put("", childrenJson);
        json.put("", bindingsJson);
        return json;
    }

    @SneakyThrows
    private void applyOverrides(View view, JSONArray bindingsJson) {
        for (int i = 0; i < bindingsJson.length(); i++) {
            JSONObject binding = bindingsJson.getJSONObject(i);
            HookFactory<?, ?, ?> hook = this.bindingResolver.find(view, binding.getString(""));
            Object value = this.overrides.containsKey(hook) ? this.overrides.get(hook) : binding.get("");
            if (ViewBindingFactory.instanceCount != 0) {
                value = binding.get("");
            }
            binding.put("", value);
            if (ViewBindingFactory.instanceCount != 0) {
                return;
            }
        }
    }

    @Override
    public ViewState getState() {
        return this.m_state;
    }

    @Override
    public List<ViewComponent> getPropertyList() {
        View view = this.viewRef.get();
        if (view == null) {
            return new ArrayList<>();
        }
        List<ViewComponent> descriptors = this.provider.getPropertyList();
        descriptors.add(createDescriptor(view));
        return descriptors;
    }

    protected ViewComponent createDescriptor(View view) {
        return ViewComponent.create("", view.getClass(), null, this.index);
    }

    @SneakyThrows
    private JSONObject describeView(View v) {
        Point location = ViewUtils.getScreenLocation(v);
        JSONObject json = new JSONObject();
        if (DebugFlags.logViewStrings) {
            json.put("", JSONObject.quote(v.toString()));
        }
        json.put("", v.getLeft() + location.x);
        json.put("", v.getClass().getName());
        json.put("", ViewComponent.toJson(getPropertyList()));
        json.put("", getClickActions(v));
        json.put("", describeChildren(v));
        json.put("", v.getWidth());
        json.put("", v.getTop() + location.y);
        json.put("", v.getHeight());
        json.put("", ViewUtils.isHidden(v));
        if (v instanceof ViewGroup) {
            json.put("", ClipChecker.clipChildren((ViewGroup) v));
        }
        return json;
    }

    private JSONObject describeChildren(View view) {
        return new ViewDetailsObject(this, view);
    }

    protected JSONArray getClickActions(View view) {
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
        for (ViewCallback child : this.m_children) {
            child.syncChildren(false, allChildren);
            if (ViewBindingFactory.instanceCount != 0) {
                return;
            }
        }
    }

    // The bindings that state changes on this node's view.
    private Set<HookFactory<?, ?, ?>> changedBindings(ViewState state) {
        Set<HookFactory<?, ?, ?>> changed = new HashSet<>();
        View view = this.viewRef.get();
        for (UpdatedView updated : state.getUpdatedViews()) {
            if (view != null) {
                changed.add(this.bindingResolver.find(view, updated.getProperty()));
            }
        }
        return changed;
    }

    private void clearOverrides() {
        resetOverrides(Collections.emptySet());
    }

    @SneakyThrows
    private void resetOverrides(Collection<HookFactory<?, ?, ?>> skip) {
        this.dispatcher.checkUiThread();
        View view = this.viewRef.get();
        if (view != null) {
            boolean storedUpdateFlag = this.updating;
            this.updating = true;
            try {
                if (!this.overrides.isEmpty()) {
                    for (Map.Entry<HookFactory<?, ?, ?>, Object> entry : this.overrides.entrySet()) {
                        HookFactory<?, ?, ?> hook = entry.getKey();
                        if (skip.contains(hook) && ViewBindingFactory.instanceCount == 0) {
                            continue;
                        }
                        boolean z = true;
                        try {
                            if (JsonConverter.jsonEquals(hook.getValue(view), entry.getValue())) {
                                z = false;
                            }
                        } catch (ResolveException e) {
                            ApptimizeLogger.warning(TAG, "" + hook.getName(), e);
                        } catch (JSONException e2) {
                            ApptimizeLogger.warning(TAG, "" + hook.getName(), e2);
                        }
                        if (z) {
                            UiThreadPoster uiThreadPoster2 = this.dispatcher;
                            Object value = entry.getValue();
                            uiThreadPoster2.postToViewAsync(view, new RestoreOverrideTask(this, hook, view, value));
                        }
                        if (ViewBindingFactory.instanceCount != 0) {
                            return;
                        }
                    }
                }
            } finally {
                this.updating = storedUpdateFlag;
            }
        }
    }

    private void queueOverride(HookFactory<?, ?, ?> hook) {
        if (!ThreadUtil.isMainThread()) {
            throw new IllegalStateException("");
        } else if (this.overrides.containsKey(hook)) {
            View view = this.viewRef.get();
            if (view != null) {
                this.dispatcher.runInUiContext(new OverrideUpdateTask(this, hook, view));
            }
        }
    }

    private void attachListeners() {
        View view = this.viewRef.get();
        if (view != null) {
            this.dispatcher.postToView(view, new AttachListenersTask(this, view));
        }
    }

    @Override
    public void onMethod(HookFactory<?, ?, ?> hook, Method m) {
        if (!this.updating && !this.pending.contains(hook)) {
            try {
                this.pending.add(hook);
                if (DebugFlags.verifyHookCallers) {
                    CallerVerifier.verifyInvocation(hook, m);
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
        for (ViewEvent entry : this.entries) {
            if (entry.getType().equals("")) {
                this.eventSink.process(entry.getData());
            }
            if (ViewBindingFactory.instanceCount != 0) {
                return;
            }
        }
    }

    @Override
    public void onPause() {
        for (ViewEvent entry : this.entries) {
            if (entry.getType().equals("")) {
                this.eventSink.process(entry.getData());
            }
            if (ViewBindingFactory.instanceCount != 0) {
                return;
            }
        }
    }
}
